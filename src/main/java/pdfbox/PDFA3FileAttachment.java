package pdfbox;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.type.BadFieldValueException;
import org.apache.xmpbox.xml.XmpSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the notice XML and the Genericode code list, and turns a PDF and an XML into a PDF/A-3
 * (part 3, conformance B) that carries the XML as its one attachment.
 */
public class PDFA3FileAttachment {

    private static final String SRGB = "sRGB IEC61966-2.1";

    /**
     * One row per Row of the SimpleCodeList, its SimpleValues in the order they stand. A list that
     * cannot be read gives an empty code list.
     */
    public XCodelist scanGenericode(InputStream in){
        XCodelist codelist = new XCodelist();
        try {
            NodeList rows = parse(new InputSource(in)).getElementsByTagNameNS("*", "Row");
            for (int i = 0; i < rows.getLength(); i++){
                NodeList cells = ((Element) rows.item(i)).getElementsByTagNameNS("*", "SimpleValue");
                ArrayList<String> row = new ArrayList<String>();
                for (int j = 0; j < cells.getLength(); j++){
                    row.add(cells.item(j).getTextContent());
                }
                codelist.getValues().add(row);
            }
        } catch (IOException e){
            e.printStackTrace();
        }
        return codelist;
    }

    /**
     * The root element's name as written, prefix included, e.g. gewst:bescheide.gewerbesteuer.0020.
     */
    public String scanBescheid(File xml) throws IOException {
        return parse(new InputSource(xml.toURI().toString())).getDocumentElement().getNodeName();
    }

    public String scanDate(File xml) throws IOException {
        return scanFirst(xml, "bescheiddatum");
    }

    public String scanSteuernummer(File xml) throws IOException {
        return scanFirst(xml, "steuernummer");
    }

    public String scanBezugsjahr(File xml) throws IOException {
        return scanFirst(xml, "bezugsjahr");
    }

    public String scanAuthority(File xml) throws IOException {
        return scanFirst(xml, "behoerde");
    }

    public String scanLocation(File xml) throws IOException {
        return scanFirst(xml, "ort");
    }

    public String scanKommuneZerlegung(File xml) throws IOException {
        return scanFirst(xml, "gemeinde");
    }

    /**
     * Writes outputPDF as a PDF/A-3b copy of inputPDF with inputXML as its one attachment, named
     * embeddedName. The input PDF stays unchanged.
     */
    public void doIt(String inputPDF, String inputXML, String embeddedName, String outputPDF) throws IOException {
        try (PDDocument doc = Loader.loadPDF(new File(inputPDF))){
            PDDocumentCatalog catalog = doc.getDocumentCatalog();
            File xml = new File(inputXML);
            byte[] data = Files.readAllBytes(xml.toPath());

            PDEmbeddedFile embedded = new PDEmbeddedFile(doc, new ByteArrayInputStream(data));
            embedded.setSubtype("text/xml");
            embedded.setSize(data.length);
            Calendar modified = Calendar.getInstance();
            modified.setTimeInMillis(xml.lastModified());
            embedded.setModDate(modified);

            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile(embeddedName);
            spec.setFileUnicode(embeddedName);
            spec.setEmbeddedFile(embedded);
            spec.setEmbeddedFileUnicode(embedded);
            // The XML holds the notice's content in machine-readable form.
            spec.getCOSObject().setName(COSName.AF_RELATIONSHIP, "Alternative");

            PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
            tree.setNames(Collections.singletonMap(embeddedName, spec));
            PDDocumentNameDictionary names = catalog.getNames();
            if (names == null){
                names = new PDDocumentNameDictionary(catalog);
            }
            names.setEmbeddedFiles(tree);
            catalog.setNames(names);
            COSArray associated = new COSArray();
            associated.add(spec);
            catalog.getCOSObject().setItem(COSName.AF, associated);

            XMPMetadata xmp = XMPMetadata.createXMPMetadata();
            PDFAIdentificationSchema pdfaid = xmp.createAndAddPDFAIdentificationSchema();
            pdfaid.setPart(3);
            pdfaid.setConformance("B");
            ByteArrayOutputStream xmpBytes = new ByteArrayOutputStream();
            new XmpSerializer().serialize(xmp, xmpBytes, true);
            PDMetadata metadata = new PDMetadata(doc);
            metadata.importXMPMetadata(xmpBytes.toByteArray());
            catalog.setMetadata(metadata);

            byte[] profile = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
            PDOutputIntent intent = new PDOutputIntent(doc, new ByteArrayInputStream(profile));
            intent.setInfo(SRGB);
            intent.setOutputCondition(SRGB);
            intent.setOutputConditionIdentifier(SRGB);
            intent.setRegistryName("http://www.color.org");
            catalog.getCOSObject().removeItem(COSName.OUTPUT_INTENTS);
            catalog.addOutputIntent(intent);

            doc.save(outputPDF);
        } catch (BadFieldValueException | TransformerException e){
            throw new IOException(e);
        }
    }

    /**
     * The PDF's embedded file as [its name, its content as UTF-8 text]; an empty list when it has
     * none.
     */
    public ArrayList<String> checkPDF(String pdf) throws IOException {
        ArrayList<String> ret = new ArrayList<String>();
        try (PDDocument doc = Loader.loadPDF(new File(pdf))){
            PDDocumentNameDictionary names = doc.getDocumentCatalog().getNames();
            PDNameTreeNode<PDComplexFileSpecification> node = names == null ? null : names.getEmbeddedFiles();
            // getNames builds a new map from the tree on each call, so each node's map is kept.
            Map<String, PDComplexFileSpecification> entries = node == null ? null : node.getNames();
            // A name tree may hold its entries in kids instead of its root.
            while (node != null && entries == null && node.getKids() != null && !node.getKids().isEmpty()){
                node = node.getKids().get(0);
                entries = node.getNames();
            }
            if (entries != null && !entries.isEmpty()){
                PDComplexFileSpecification spec = entries.values().iterator().next();
                PDEmbeddedFile embedded = spec.getEmbeddedFileUnicode() != null ? spec.getEmbeddedFileUnicode() : spec.getEmbeddedFile();
                ret.add(spec.getFilename());
                ret.add(new String(embedded.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        return ret;
    }

    /**
     * The trimmed text of the first element, in document order and whatever its namespace, with
     * this local name; null where there is none.
     */
    private String scanFirst(File xml, String localName) throws IOException {
        NodeList found = parse(new InputSource(xml.toURI().toString())).getElementsByTagNameNS("*", localName);
        return found.getLength() == 0 ? null : found.item(0).getTextContent().trim();
    }

    private Document parse(InputSource source) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(source);
        } catch (ParserConfigurationException | SAXException e){
            throw new IOException(e);
        }
    }
}
