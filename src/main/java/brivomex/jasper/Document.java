package brivomex.jasper;

import java.util.Map;

/**
 * A document that can be printed through a report template and saved: an invoice or an estimate.
 */
public interface Document {

    void save() throws Exception;

    String getSerie();

    String getNumber();

    int getPrintId();

    void setPrintId(int printId);

    String[] getColumnsNames();

    Object[][] getDataForPrint();

    Object[][] getDataForPrintAlb();

    Map<String, Object> getJasperParams();

    Integer getLayout();

    void setLayout(Integer layout);

    /**
     * Also the start of the PDF file name; "estimate" picks the estimates folder.
     */
    String getDocumentTypeName();

    /**
     * Null or empty when no folder is set yet.
     */
    String getSaveFilePath();

    void setSaveFilePath(String path);

    int getClientId();

    String getColorText();

    void setColorText(String color);

    String getPageSizeText();

    String getDocumentLogo();

    void setDocumentLogo(String logo);

    boolean isShowResend();
}
