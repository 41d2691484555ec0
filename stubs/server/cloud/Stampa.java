// Part of the cloud web service replacement: writes the rows of api/transazioni/reportPdf and
// reportExcel as a real PDF (Apache PDFBox) and a real .xlsx (fastexcel), one line per row.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * Turns a JSON array of row objects into report bytes. pdf writes a header of the column names,
 * then one 9-point Helvetica line per row on landscape A4, with a new page once y drops under 40.
 * excel puts the header in row 0 and stores the last three columns as numbers.
 */
final class Stampa {
    static final String[] COLONNE = {"data", "controparte", "conto", "categoria", "operazione", "entrate", "uscite", "saldo"};

    private static String valore(JsonObject riga, String colonna) {
        JsonElement valore = riga.get(colonna);
        return valore == null || valore.isJsonNull() ? "" : valore.getAsString();
    }

    static byte[] pdf(JsonArray righe) throws IOException {
        try (PDDocument documento = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDPageContentStream testo = null;
            float y = 0;
            for (int i = -1; i < righe.size(); i++) {
                if (testo == null || y < 40) {
                    if (testo != null) testo.close();
                    PDPage pagina = new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
                    documento.addPage(pagina);
                    testo = new PDPageContentStream(documento, pagina);
                    testo.setFont(font, 9);
                    y = pagina.getMediaBox().getHeight() - 40;
                }
                StringBuilder linea = new StringBuilder();
                for (String colonna : COLONNE)
                    linea.append(i < 0 ? colonna : valore(righe.get(i).getAsJsonObject(), colonna)).append("   ");
                testo.beginText();
                testo.newLineAtOffset(30, y);
                testo.showText(linea.toString().replaceAll("[^\\x20-\\x7E\\u00A0-\\u00FF]", "?"));
                testo.endText();
                y -= 14;
            }
            testo.close();
            documento.save(out);
            return out.toByteArray();
        }
    }

    static byte[] excel(JsonArray righe) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Workbook cartella = new Workbook(out, "PrimaNotaCloud", "1.0");
        Worksheet foglio = cartella.newWorksheet("Transazioni");
        for (int c = 0; c < COLONNE.length; c++) foglio.value(0, c, COLONNE[c]);
        for (int r = 0; r < righe.size(); r++) {
            JsonObject riga = righe.get(r).getAsJsonObject();
            for (int c = 0; c < COLONNE.length; c++) {
                String testo = valore(riga, COLONNE[c]);
                if (c >= 5 && !testo.isEmpty()) foglio.value(r + 1, c, new BigDecimal(testo));
                else foglio.value(r + 1, c, testo);
            }
        }
        cartella.finish();
        return out.toByteArray();
    }
}
