/*
 * Part of the stand-in for the iOPS app's REST backend (not the real one): writes the checklist
 * report PDF (a heading, some "label: value" lines and a table of the items) with PDFBox.
 */
package backend;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.File;
import java.io.IOException;
import java.util.List;

final class Pdf {

    private static final float MARGIN = 40, LINE = 14;

    private final PDDocument doc = new PDDocument();
    private final PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private final PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
    private PDPageContentStream cs;
    private float y;

    /** Writes title, the lines, then a table with the given column widths (points). */
    static void write(File file, String title, List<String> lines, String[] head, float[] widths,
                      List<String[]> rows) throws IOException {
        Pdf p = new Pdf();
        try {
            p.page();
            p.text(p.bold, 16, MARGIN, title);
            p.y -= 8;
            for (String l : lines) {
                p.text(p.font, 10, MARGIN, l);
            }
            p.y -= 8;
            p.row(p.bold, head, widths);
            for (String[] r : rows) {
                p.row(p.font, r, widths);
            }
            p.cs.close();
            p.doc.save(file);
        } finally {
            p.doc.close();
        }
    }

    private void page() throws IOException {
        if (cs != null) {
            cs.close();
        }
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        cs = new PDPageContentStream(doc, page);
        y = page.getMediaBox().getHeight() - MARGIN;
    }

    private void row(PDType1Font f, String[] cells, float[] widths) throws IOException {
        float x = MARGIN;
        for (int i = 0; i < cells.length; i++) {
            text(f, 9, x, fit(f, 9, cells[i], widths[i] - 6));
            y += LINE;
            x += widths[i];
        }
        y -= LINE;
    }

    private void text(PDType1Font f, float size, float x, String s) throws IOException {
        if (y < MARGIN) {
            page();
        }
        cs.beginText();
        cs.setFont(f, size);
        cs.newLineAtOffset(x, y);
        cs.showText(clean(s));
        cs.endText();
        y -= size > 12 ? 2 * LINE : LINE;
    }

    /** Cuts the text so that it fits the width. */
    private static String fit(PDType1Font f, float size, String s, float width) throws IOException {
        String t = clean(s);
        while (!t.isEmpty() && f.getStringWidth(t) / 1000 * size > width) {
            t = t.substring(0, t.length() - 1);
        }
        return t;
    }

    /** The standard fonts only carry Latin-1 text: anything else becomes '?'. */
    private static String clean(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            b.append(c >= 0x20 && c < 0x7f || c >= 0xa0 && c <= 0xff ? c : '?');
        }
        return b.toString();
    }
}
