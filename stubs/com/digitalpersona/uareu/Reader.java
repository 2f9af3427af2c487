// Stand-in for DigitalPersona U.are.U (com.digitalpersona.uareu, a vendor SDK with native code, not served
// by any registry): the members this app calls.
package com.digitalpersona.uareu;

import android.hardware.usb.UsbDevice;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A fingerprint reader on USB. A capture waits for a finger on the reader: the console puts one on
 * with "finger <name>" (putFinger), and each capture takes one touch. The name stands for the
 * finger: the same name always gives the same image, another name another image.
 */
public class Reader {
    private static final int WIDTH = 160, HEIGHT = 200, DPI = 500;
    private static final LinkedBlockingQueue<String> TOUCHES = new LinkedBlockingQueue<>();
    private final UsbDevice device;
    private volatile boolean open;
    private volatile boolean cancelled;

    public enum Priority { COOPERATIVE, EXCLUSIVE }

    public enum ImageProcessing { IMG_PROC_DEFAULT }

    public enum CaptureQuality {
        GOOD, TIMED_OUT, CANCELED, NO_FINGER, FAKE_FINGER, FINGER_TOO_LEFT, FINGER_TOO_RIGHT, FINGER_TOO_HIGH,
        FINGER_TOO_LOW, FINGER_OFF_CENTER, SCAN_SKEWED, SCAN_TOO_SHORT, SCAN_TOO_LONG, SCAN_TOO_SLOW, SCAN_TOO_FAST,
        SCAN_WRONG_DIRECTION, READER_DIRTY
    }

    public static class CaptureResult {
        public CaptureQuality quality;
        public Fid image;
        public int score;
        public int spoof_score;
        public int spoof_result;
    }

    public static class Capabilities {
        public boolean can_capture = true;
        public boolean can_stream = true;
        public boolean can_extract_features;
        public boolean can_match;
        public boolean can_identify;
        public boolean has_fingerprint_storage;
        public int indicator_type;
        public boolean has_power_management = true;
        public boolean has_calibration;
        public boolean piv_compliant;
        public int[] resolutions = {DPI};
    }

    public static class VersionNumber {
        public int major, minor, maintenance;

        VersionNumber(int major, int minor, int maintenance) {
            this.major = major;
            this.minor = minor;
            this.maintenance = maintenance;
        }
    }

    public static class Version {
        public VersionNumber firmware_version = new VersionNumber(1, 0, 0);
        public VersionNumber hardware_version = new VersionNumber(1, 0, 0);
    }

    public static class Id {
        public int vendor_id, product_id;
        public String vendor_name, product_name;
    }

    public static class Description {
        public String name;
        public Id id = new Id();
        public Version version = new Version();
    }

    public static class Status {
        public final String status;

        Status(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return status;
        }
    }

    Reader(UsbDevice device) {
        this.device = device;
    }

    /** Console hook: a finger touches the reader; the next capture takes it. */
    public static void putFinger(String name) {
        TOUCHES.add(name);
    }

    /**
     * The priority is ignored and no device is opened; this only lets Capture run.
     */
    public void Open(Priority priority) throws UareUException {
        open = true;
    }

    public void Close() throws UareUException {
        CancelCapture();
        open = false;
    }

    public Status GetStatus() {
        return new Status(open ? "READY" : "CLOSED");
    }

    /**
     * The same fixed capabilities for every reader, whatever its model.
     */
    public Capabilities GetCapabilities() {
        return new Capabilities();
    }

    public Description GetDescription() {
        Description description = new Description();
        description.name = device.getProductName() + " " + device.getDeviceName();
        description.id.vendor_id = device.getVendorId();
        description.id.product_id = device.getProductId();
        description.id.vendor_name = device.getManufacturerName();
        description.id.product_name = device.getProductName();
        return description;
    }

    public void CancelCapture() throws UareUException {
        cancelled = true;
    }

    /**
     * Format and processing are ignored and the score and spoof fields stay 0; only 500 dpi is
     * accepted, and any negative timeout waits forever, so with 5000 a capture that gets no touch
     * returns TIMED_OUT with a null image after about five seconds.
     */
    public CaptureResult Capture(Fid.Format format, ImageProcessing processing, int resolution, int timeout) throws UareUException {
        if (!open) throw new UareUException("reader is not open");
        if (resolution != DPI) throw new UareUException("resolution not supported: " + resolution);
        cancelled = false;
        long end = timeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
        CaptureResult result = new CaptureResult();
        String finger;
        try {
            while ((finger = TOUCHES.poll(50, TimeUnit.MILLISECONDS)) == null) {
                if (cancelled || System.currentTimeMillis() > end) {
                    result.quality = cancelled ? CaptureQuality.CANCELED : CaptureQuality.TIMED_OUT;
                    return result;
                }
            }
        } catch (InterruptedException e) {
            throw new UareUException("capture interrupted");
        }
        result.quality = CaptureQuality.GOOD;
        result.image = new Fid(new Fiv(image(finger), WIDTH, HEIGHT));
        return result;
    }

    /** The image of a finger: grey levels that differ from region to region, with some noise. */
    private static byte[] image(String finger) {
        Random random = new Random(finger.hashCode());
        int[] levels = new int[Engine.FEATURES];
        for (int i = 0; i < levels.length; i++) levels[i] = 40 + random.nextInt(176);
        byte[] pixels = new byte[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int level = levels[(y * Engine.ROWS / HEIGHT) * Engine.COLUMNS + x * Engine.COLUMNS / WIDTH];
                pixels[y * WIDTH + x] = (byte) (level + random.nextInt(41) - 20);
            }
        }
        return pixels;
    }
}
