/*
 * A panel that accepts drops and keeps the transferred data in dropObject, where callers read it
 * afterwards. Callers add DataFlavors to the list from getPreferredFlavours to choose which
 * formats are tried, in list order.
 */
package de.telbera.standard.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JPanel;

public class StandardDropTarget extends JPanel implements DropTargetListener {
	private static final long serialVersionUID = -7493985311715413576L;
	private ArrayList<DataFlavor> preferredFlavours = new ArrayList<DataFlavor>();
	private Object dropObject = null;
	
	public StandardDropTarget() {
		// Building the DropTarget with this panel as both component and listener registers it to
		// receive the drop events handled below.
		new DropTarget(this,this);
	}
	
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		// The drop is accepted first because reading the transfer data of a drop that has not been
		// accepted fails.
		dtde.acceptDrop(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
		// With no preferred flavours, the first offered flavour is used. An IOException leaves
		// dropObject unchanged without any trace. The drag source is told whether the drop
		// succeeded.
		if(preferredFlavours == null || preferredFlavours.size() == 0) {
			try {
				this.setDropObject(dtde.getTransferable().getTransferData(dtde.getTransferable().getTransferDataFlavors()[0]));
				dtde.dropComplete(true);
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
				dtde.dropComplete(false);
				return;
			}catch (IOException e) {dtde.dropComplete(false);}
			return;
		}
		// The first flavour whose data can be read wins, and any exception moves on to the next
		// one. If none works, the drop is reported as failed and dropObject keeps its previous
		// value.
		for(DataFlavor df : this.preferredFlavours) {
			try {
				this.setDropObject(dtde.getTransferable().getTransferData(df));
				dtde.dropComplete(true);
				return;
			}catch (Exception e) {
				continue;
			}	
		}
		dtde.dropComplete(false);
	}
	
	public ArrayList<DataFlavor> getPreferredFlavours() {
		return preferredFlavours;
	}

	public Object getDropObject() {
		return dropObject;
	}

	public void setDropObject(Object dropObject) {
		this.dropObject = dropObject;
	}

}
