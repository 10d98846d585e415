package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ESC/POS printer library's printer (com.dantsu.escposprinter), which no registry
 * here serves. It turns formatted text into ESC/POS bytes and sends them through a connection.
 * Formatted text: one printed line per text line; [L], [C] and [R] start a left, centred or right
 * aligned column (several columns share the line's characters); &lt;b&gt;, &lt;u&gt; and
 * &lt;font size='normal|wide|tall|big'&gt; set bold, underline and character size until their
 * closing tag. Any other tag is printed as text.
 */
public class EscPosPrinter {
    private static final byte ESC = 0x1B, GS = 0x1D, LF = 0x0A;
    private static final Pattern COLUMN = Pattern.compile("\\[([LCR])\\]");
    /**
     * Only b, u and font tags are read here; the library also reads img, barcode and qrcode tags,
     * which this stub prints as plain text.
     */
    private static final Pattern TAG = Pattern.compile(
            "<(/?)(b|u|font)(?:\\s+size\\s*=\\s*['\"]?([\\w-]+)['\"]?)?\\s*>", Pattern.CASE_INSENSITIVE);

    private final DeviceConnection connection;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int printerNbrCharactersPerLine;
    private final Charset charset;
    private final int codePage;

    // Character size (GS ! n) of each open <font> tag; bold and underline depths
    private final Deque<Integer> sizes = new ArrayDeque<>();
    private int bold, underline;

    /**
     * @param charset  charset the text is encoded in
     * @param codePage the printer's code page number (ESC t n) matching that charset
     */
    public EscPosPrinter(DeviceConnection connection, int printerDpi, float printerWidthMM,
                         int printerNbrCharactersPerLine, Charset charset, int codePage) {
        // The library takes the charset and its ESC t number together as one EscPosCharsetEncoding
        // object, and also has a constructor without it.
        this.connection = connection;
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
        this.charset = charset;
        this.codePage = codePage;
    }

    /** Prints the formatted text, feeds the paper past the cutter and cuts it. */
    public EscPosPrinter printFormattedTextAndCut(String text) throws EscPosConnectionException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Init, code page, then the printing area width in dots (width in mm at the printer's dpi)
        int dots = Math.round(this.printerWidthMM / 25.4f * this.printerDpi);
        write(out, ESC, '@', ESC, 't', this.codePage, GS, 'W', dots & 0xFF, dots >> 8);
        this.sizes.clear();
        this.bold = this.underline = 0;
        for (String line : text.split("\r?\n", -1)) {
            printLine(out, line);
        }
        // A fixed four-line feed precedes the cut here; the library's one-argument call instead
        // feeds a set length of paper, measured in millimetres, before cutting.
        write(out, ESC, 'd', 4, GS, 'V', 1);
        this.connection.connect();
        this.connection.write(out.toByteArray());
        this.connection.send();
        return this;
    }

    private void printLine(ByteArrayOutputStream out, String line) {
        List<Character> aligns = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        Matcher m = COLUMN.matcher(line);
        int start = 0;
        char align = 'L';
        while (m.find()) {
            // Text before the first tag is a left column of its own unless it is empty
            if (m.start() > 0 || start > 0) {
                aligns.add(align);
                columns.add(line.substring(start, m.start()));
            }
            align = m.group(1).charAt(0);
            start = m.end();
        }
        aligns.add(align);
        columns.add(line.substring(start));

        if (columns.size() == 1) {
            write(out, ESC, 'a', "LCR".indexOf(align));
            byte[] bytes = render(columns.get(0), null, 0);
            out.write(bytes, 0, bytes.length);
        } else {
            write(out, ESC, 'a', 0);
            int width = this.printerNbrCharactersPerLine / columns.size();
            for (int i = 0; i < columns.size(); i++) {
                int columnWidth = i == columns.size() - 1 ? this.printerNbrCharactersPerLine - width * i : width;
                byte[] bytes = render(columns.get(i), aligns.get(i), columnWidth);
                out.write(bytes, 0, bytes.length);
            }
        }
        out.write(LF);
    }

    /**
     * Bytes of one column. With an alignment, spaces pad the column to the given width of
     * characters: before the text, after it, or both.
     */
    private byte[] render(String column, Character align, int columnWidth) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int startFactor = widthFactor(), visible = 0, last = 0;
        Matcher m = TAG.matcher(column);
        while (m.find()) {
            visible += text(body, column.substring(last, m.start()));
            last = m.end();
            boolean closing = !m.group(1).isEmpty();
            String tag = m.group(2).toLowerCase(Locale.ROOT);
            if (tag.equals("b")) {
                this.bold = Math.max(0, this.bold + (closing ? -1 : 1));
                write(body, ESC, 'E', this.bold > 0 ? 1 : 0);
            } else if (tag.equals("u")) {
                this.underline = Math.max(0, this.underline + (closing ? -1 : 1));
                write(body, ESC, '-', this.underline > 0 ? 1 : 0);
            } else {
                if (closing) this.sizes.poll();
                else this.sizes.push(size(m.group(3)));
                write(body, GS, '!', this.sizes.isEmpty() ? 0 : this.sizes.peek());
            }
        }
        visible += text(body, column.substring(last));
        if (align == null) {
            return body.toByteArray();
        }
        int free = Math.max(0, columnWidth - visible);
        int before = align == 'R' ? free : align == 'C' ? free / 2 : 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        spaces(out, before / startFactor);
        out.write(body.toByteArray(), 0, body.size());
        spaces(out, (free - before) / widthFactor());
        return out.toByteArray();
    }

    /** Writes the text in the printer's charset; returns its width in normal characters. */
    private int text(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(this.charset);
        out.write(bytes, 0, bytes.length);
        return text.length() * widthFactor();
    }

    private void spaces(ByteArrayOutputStream out, int count) {
        for (int i = 0; i < count; i++) out.write(' ');
    }

    private int widthFactor() {
        return this.sizes.isEmpty() ? 1 : ((this.sizes.peek() >> 4) & 0x07) + 1;
    }

    /** GS ! value of a font size name. */
    private static int size(String name) {
        if (name == null) return 0;
        switch (name.toLowerCase(Locale.ROOT)) {
            case "wide": return 0x10;
            case "tall": return 0x01;
            case "big": return 0x11;
            default: return 0;
        }
    }

    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) out.write(b);
    }
}
