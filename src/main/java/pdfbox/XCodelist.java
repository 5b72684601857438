package pdfbox;

import java.util.ArrayList;

/**
 * A Genericode code list as read by PDFA3FileAttachment.scanGenericode: one entry per row, each
 * holding the row's values in column order.
 */
public class XCodelist {

    private ArrayList<ArrayList<String>> values = new ArrayList<ArrayList<String>>();

    public ArrayList<ArrayList<String>> getValues(){
        return values;
    }
}
