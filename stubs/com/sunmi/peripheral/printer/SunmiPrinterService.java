// Stand-in for the Sunmi printer service library (com.sunmi.peripheral.printer, a vendor SDK not served by
// any registry): the members this app calls.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.List;

/**
 * The built-in printer: shows on standard output what it prints, one line a printed line, as
 * "[sunmi printer] ...". Text is gathered until a line feed; ESC/POS alignment bytes set the
 * alignment shown with a text line, other ESC/POS format bytes are taken silently, and any other raw
 * data is shown in hex. Inside a buffer (enterPrinterBuffer) nothing prints until the buffer is
 * committed.
 */
public class SunmiPrinterService {
    private static final String[] ALIGNS = {"left", "center", "right"};
    private final List<String> buffer = new ArrayList<>();
    private final StringBuilder line = new StringBuilder();
    private boolean buffering;
    private int align;
    private int lineAlign;

    private void out(String text) {
        if (buffering) buffer.add(text);
        else System.out.println("[sunmi printer] " + text);
    }

    private void feedLine() {
        if (line.length() == 0) return;
        out("text" + (lineAlign == 0 ? "" : " (" + ALIGNS[lineAlign] + ")") + ": " + line);
        line.setLength(0);
    }

    public void enterPrinterBuffer(boolean clean) {
        if (clean) buffer.clear();
        buffering = true;
    }

    public void exitPrinterBufferWithCallback(boolean commit, InnerResultCallback callback) {
        feedLine();
        buffering = false;
        if (commit) for (String text : buffer) out(text);
        buffer.clear();
        if (callback != null) callback.onPrintResult(0, commit ? "printed" : "cleared");
    }

    public void printText(String text, InnerResultCallback callback) {
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                if (line.length() == 0) out("text:");
                feedLine();
            } else if (c != '\r') {
                if (line.length() == 0) lineAlign = align;
                line.append(c);
            }
        }
    }

    /**
     * Empty here: the size is dropped and nothing is shown. On a Sunmi device this changes the
     * font size of the text that follows.
     */
    public void setFontSize(float size, InnerResultCallback callback) {
    }

    public void printColumnsString(String[] texts, int[] widths, int[] aligns, InnerResultCallback callback) {
        feedLine();
        StringBuilder row = new StringBuilder("columns:");
        for (int i = 0; i < texts.length; i++) {
            row.append(i == 0 ? " " : " | ").append(texts[i]).append(" (").append(widths[i]).append("%, ")
                .append(ALIGNS[Math.max(0, Math.min(2, aligns[i]))]).append(")");
        }
        out(row.toString());
    }

    public void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback) {
        feedLine();
        out("qr code: " + data + " (module " + moduleSize + ", error level " + errorLevel + ")");
    }

    public void printBarCode(String data, int symbology, int height, int width, int textPosition, InnerResultCallback callback) {
        feedLine();
        out("barcode: " + data + " (symbology " + symbology + ", height " + height + ", width " + width + ", text " + textPosition + ")");
    }

    public void printBitmap(Bitmap bitmap, InnerResultCallback callback) {
        feedLine();
        out("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public void cutPaper(InnerResultCallback callback) {
        feedLine();
        out("cut");
    }

    public void sendRAWData(byte[] data, InnerResultCallback callback) {
        if (data.length == 0) return;
        if (data.length == 3 && data[0] == 0x1B && data[1] == 'a') {
            align = Math.max(0, Math.min(2, data[2]));
            return;
        }
        if (data.length == 3 && ((data[0] == 0x1B && (data[1] == '!' || data[1] == '-')) || (data[0] == 0x1D && data[1] == '!'))) return;
        feedLine();
        StringBuilder hex = new StringBuilder("raw:");
        for (byte b : data) hex.append(String.format(" %02x", b & 0xff));
        out(hex.toString());
    }
}
