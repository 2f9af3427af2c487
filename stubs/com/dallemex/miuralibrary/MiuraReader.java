// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the reader device behind MpiClient, with its console hooks.
package com.dallemex.miuralibrary;

import com.dallemex.miuralibrary.MpiClient.GetNumericDataError;
import com.dallemex.miuralibrary.MpiClient.OnlinePinResultType;
import com.dallemex.miuralibrary.enums.DeviceStatus;
import com.dallemex.miuralibrary.enums.OnlinePINError;
import com.dallemex.miuralibrary.enums.RKIError;
import com.dallemex.miuralibrary.enums.ServiceCode;
import com.dallemex.miuralibrary.enums.TransactionResponse;
import com.dallemex.miuralibrary.events.DeviceStatusChange;
import com.dallemex.miuralibrary.tlv.CardData;
import com.dallemex.miuralibrary.tlv.CardStatus;
import com.dallemex.miuralibrary.tlv.TLVObject;
import com.dallemex.miuralibrary.tlv.Track2Data;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The card reader that {@link MpiClient} talks to. It holds its device info, battery, software
 * versions, configuration versions, files (certificates, IKSNs, key blocks) and P2PE key state; it
 * prints what it shows, as {@code [miura reader] ...}, on standard output. A contact or contactless
 * card transaction goes to its online request (template E4) and is completed by the online result:
 * E3 when the ARPC's response code is "00", else E5. Cryptograms are SHA-256 digests of the
 * transaction data, PIN blocks are ISO 9564 format 0, in the clear: no keys are used.
 *
 * The console plays the cardholder through the public static hooks: {@link #pressKey},
 * {@link #enterNumber} (a PIN or an amount the reader asks for), {@link #insertCard},
 * {@link #swipeCard}, {@link #tapCard}, {@link #removeCard}, and sets what the reader holds with
 * {@link #battery}, {@link #keys} and {@link #serial}.
 */
public final class MiuraReader {
    public static final int KEY_ENTER = 13;
    public static final int KEY_CANCEL = 27;
    static final long ENTRY_TIMEOUT_MS = 60_000L;
    private static final Object CANCELLED = new Object();
    private static final String PIN_IKSN_FILE = "dukpt-pin-iksn-0001.txt";
    private static final String SRED_IKSN_FILE = "dukpt-sred-iksn-0001.txt";
    private static final String[] KEY_FILES = {"kbpk-0001.rsa", "dukpt-sred-0001.tr31", SRED_IKSN_FILE,
            "dukpt-pin-0001.tr31", PIN_IKSN_FILE};
    private static final Pattern MPI_ARCHIVE = Pattern.compile("M000-(TEST)?MPI-V(\\d+-\\d+)\\.tar\\.gz");

    /** A card as the console makes it up. */
    static final class Card {
        final String pan;
        final String expiry = LocalDate.now().plusYears(3).format(DateTimeFormatter.ofPattern("yyMM"));
        final String serviceCode;
        final String pin;
        int atc;

        Card(String pan, String serviceCode, String pin) {
            this.pan = pan;
            this.serviceCode = serviceCode;
            this.pin = pin;
        }
    }

    /** A transaction waiting for its online result. */
    private static final class Transaction {
        final Card card;
        final int amount;
        final int currency;
        final byte[] cvmResults;
        /** The POS entry mode (EMV 9F39): 05 for the chip, 07 for a contactless card. */
        final byte entryMode;

        Transaction(Card card, int amount, int currency, byte[] cvmResults, byte entryMode) {
            this.card = card;
            this.amount = amount;
            this.currency = currency;
            this.cvmResults = cvmResults;
            this.entryMode = entryMode;
        }
    }

    /** An entry the reader waits for: a tap, a PIN, or a number of the given form. */
    private static final class Wait {
        final String kind;
        final Pattern form;
        Object answer;
        boolean done;

        Wait(String kind, Pattern form) {
            this.kind = kind;
            this.form = form;
        }
    }

    private static String serial = "123-456789";
    private static String hardware = "M010-01-01";
    private static final String osType = "M000-OS";
    private static final String osVersion = "9-5";
    private static final String mpiType = "M000-MPI";
    private static String mpiVersion = "1-58";
    private static int batteryLevel = 80;
    private static byte charging = 0;
    private static final Map<String, String> configuration = new LinkedHashMap<>();
    private static final Map<String, byte[]> files = new LinkedHashMap<>();
    private static boolean pinKeyLoaded = true;
    /** Initialised for a key load: from p2peInitialise until the keys are imported. */
    private static boolean p2peInitialised;
    private static boolean sredKeyLoaded = true;
    private static int ksnCounter;
    private static volatile MpiClient client;
    private static String selectedFile;
    private static Card slot;
    private static CardData pendingSwipe;
    private static Card lastCard;
    private static Transaction transaction;
    private static boolean cardEvents;
    private static boolean reportAtr;
    private static boolean reportTracks;
    private static Wait waiting;
    private static final Pattern PIN = Pattern.compile("|\\d{4,12}");

    static {
        for (String file : new String[] {"emv.cfg", "capkeys.cfg", "prompts.txt", "MPI-Dynamic.cfg", "TRMDOL.CFG"}) {
            configuration.put(file, "ONO-1.0.0");
        }
        p2peInitialise();
        p2peInitialised = false;
        files.put(PIN_IKSN_FILE, ("IKSN: " + iksn("01") + "\n").getBytes(StandardCharsets.UTF_8));
        files.put(SRED_IKSN_FILE, ("IKSN: " + iksn("02") + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private MiuraReader() {
    }

    // ---- console hooks

    /**
     * A key of the keypad. Cancel cancels what the reader waits for; Enter ends a PIN or number
     * entry with nothing typed (a PIN bypass); otherwise a key is an event to the app.
     */
    public static void pressKey(int keyIndex) {
        show("key " + keyIndex);
        if (keyIndex == KEY_CANCEL && answer(null, CANCELLED)) return;
        if (keyIndex == KEY_ENTER && (answer("pin", "") || answer("number", ""))) return;
        MpiClient c = client;
        if (c != null) c.getMpiEvents().KeyPressed.notify(keyIndex);
    }

    /** Types a PIN or a number and presses Enter; false when nothing waits for one or it has the wrong form. */
    public static boolean enterNumber(String digits) {
        Wait w;
        synchronized (MiuraReader.class) {
            w = waiting;
        }
        if (w == null || w.kind.equals("tap")) {
            show("no entry is asked for");
            return false;
        }
        if (w.form != null && !w.form.matcher(digits).matches()) {
            show("entry '" + digits + "' refused: the reader takes " + w.form.pattern());
            return false;
        }
        show(w.kind.equals("pin") ? "PIN entered: " + "*".repeat(digits.length()) : "entered " + digits);
        return answer(w.kind, digits);
    }

    /** Puts a chip card in the slot; pin is the card's PIN (null for no PIN). */
    public static void insertCard(String pan, String pin) {
        Card card = new Card(pan, "201", pin);
        synchronized (MiuraReader.class) {
            slot = card;
            lastCard = card;
        }
        show("card inserted: " + masked(pan));
        answer("tap", TransactionResponse.CONTACTLESS_ABORT_BY_CARD_INSERT);
        reportCardStatus();
    }

    /** Swipes a card through the magnetic reader. */
    public static void swipeCard(String pan, String serviceCode) {
        Card card = new Card(pan, serviceCode == null ? "101" : serviceCode, null);
        synchronized (MiuraReader.class) {
            lastCard = card;
            pendingSwipe = swipeData(card);
        }
        show("card swiped: " + masked(pan) + " service code " + card.serviceCode);
        answer("tap", TransactionResponse.CONTACTLESS_ABORT_BY_SWIPE);
        reportCardStatus();
    }

    /** Taps a card; only a contactless transaction takes it. */
    public static boolean tapCard(String pan) {
        Card card = new Card(pan, "201", null);
        show("card tapped: " + masked(pan));
        synchronized (MiuraReader.class) {
            lastCard = card;
        }
        if (answer("tap", card)) return true;
        show("no contactless transaction: the tap is ignored");
        return false;
    }

    public static void removeCard() {
        synchronized (MiuraReader.class) {
            slot = null;
        }
        show("card removed");
        reportCardStatus();
    }

    public static synchronized void battery(int level, boolean isCharging) {
        batteryLevel = level;
        charging = (byte) (isCharging ? 1 : 0);
    }

    /** Whether the reader holds its PIN and SRED keys (false: it needs remote key injection). */
    public static synchronized void keys(boolean loaded) {
        pinKeyLoaded = loaded;
        sredKeyLoaded = loaded;
        if (!loaded) {
            for (String file : KEY_FILES) files.remove(file);
        }
    }

    public static synchronized void serial(String serialNumber) {
        serial = serialNumber;
    }

    // ---- the session

    static void sessionOpened(MpiClient openedBy, String connector) {
        synchronized (MiuraReader.class) {
            client = openedBy;
        }
        show("session opened over " + connector);
    }

    static void sessionClosed(MpiClient closedBy) {
        synchronized (MiuraReader.class) {
            if (client == closedBy) client = null;
            cardEvents = false;
        }
        show("session closed");
    }

    static void show(String text) {
        System.out.println("[miura reader] " + text);
        System.out.flush();
    }

    static void status(DeviceStatus status, String text) {
        MpiClient c = client;
        if (c != null) c.getMpiEvents().DeviceStatusChanged.notify(new DeviceStatusChange(status, text));
    }

    // ---- what the reader holds

    static synchronized List<MpiClient.DeviceInfo> deviceInfo() {
        show("device info asked");
        List<MpiClient.DeviceInfo> info = new ArrayList<>();
        info.add(new MpiClient.DeviceInfo("Serial", serial));
        info.add(new MpiClient.DeviceInfo("Hardware", hardware));
        info.add(new MpiClient.DeviceInfo("OS", osType + "-" + osVersion));
        info.add(new MpiClient.DeviceInfo("MPI", mpiType + "-" + mpiVersion));
        return info;
    }

    static synchronized MpiClient.BatteryData battery() {
        show("battery asked: " + batteryLevel + "%" + (charging != 0 ? ", charging" : ""));
        return new MpiClient.BatteryData(charging, batteryLevel);
    }

    static synchronized HashMap<String, String> bluetoothInfo() {
        HashMap<String, String> info = new HashMap<>();
        info.put("name", "Miura " + serial.substring(Math.max(0, serial.length() - 6)));
        info.put("firmware", "1-0");
        return info;
    }

    static synchronized HashMap<String, String> configuration() {
        show("configuration asked");
        return new HashMap<>(configuration);
    }

    /** A soft reset reports the software; a hard reset also installs the archives written to the reader. */
    static synchronized MpiClient.SoftwareInfo reset(boolean hard) {
        if (hard) {
            show("hard reset: rebooting");
            for (String name : new ArrayList<>(files.keySet())) {
                if (!name.endsWith(".tar.gz")) continue;
                Matcher mpi = MPI_ARCHIVE.matcher(name);
                if (mpi.matches()) mpiVersion = mpi.group(2);
                files.remove(name);
                show("installed " + name);
            }
            transaction = null;
        } else {
            show("soft reset");
        }
        return new MpiClient.SoftwareInfo(osType, osVersion, mpiType, mpiVersion);
    }

    static boolean display(String text) {
        List<String> lines = new ArrayList<>(Arrays.asList(text.split("\n", -1)));
        while (!lines.isEmpty() && lines.get(lines.size() - 1).trim().isEmpty()) lines.remove(lines.size() - 1);
        show("display: " + String.join(" | ", lines));
        return true;
    }

    static boolean keyboard(boolean enabled) {
        show("keypad " + (enabled ? "on" : "off"));
        return true;
    }

    // ---- files and keys

    static synchronized int selectFile(String name) {
        files.put(name, new byte[0]);
        selectedFile = name;
        show("file " + name + " selected for writing");
        return 0;
    }

    static synchronized boolean writeSelected(byte[] data, int offset, int size) {
        if (selectedFile == null || size > data.length) return false;
        byte[] file = files.get(selectedFile);
        byte[] grown = Arrays.copyOf(file, Math.max(file.length, offset + size));
        System.arraycopy(data, 0, grown, offset, size);
        files.put(selectedFile, grown);
        return true;
    }

    static synchronized byte[] file(String name) {
        byte[] file = files.get(name);
        show("file " + name + (file == null ? " asked: none" : " read"));
        return file == null ? null : file.clone();
    }

    /** Makes the reader's certificates and its suggested IKSN, once. */
    static synchronized boolean p2peInitialise() {
        for (String name : new String[] {"prod-sign.crt", "terminal.crt", "temp-keyload.crt"}) {
            if (files.containsKey(name)) continue;
            byte[] body = new byte[64];
            new SecureRandom().nextBytes(body);
            String pem = "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getEncoder().encodeToString(("CN=" + serial + "/" + name + "/").getBytes(StandardCharsets.UTF_8))
                    + Base64.getEncoder().encodeToString(body) + "\n-----END CERTIFICATE-----\n";
            files.put(name, pem.getBytes(StandardCharsets.UTF_8));
        }
        files.putIfAbsent("suggested-iksn.txt", ("IKSN: " + iksn("00") + "\n").getBytes(StandardCharsets.UTF_8));
        p2peInitialised = true;
        return true;
    }

    static synchronized MpiClient.P2PEStatus p2peStatus() {
        MpiClient.P2PEStatus status = new MpiClient.P2PEStatus(p2peInitialised, pinKeyLoaded, sredKeyLoaded);
        show("P2PE status asked: " + status);
        return status;
    }

    static synchronized RKIError p2peImport() {
        for (String file : KEY_FILES) {
            if (!files.containsKey(file)) {
                show("key import failed: no " + file);
                return null;
            }
        }
        pinKeyLoaded = true;
        sredKeyLoaded = true;
        p2peInitialised = false;
        show("keys imported");
        return RKIError.NoError;
    }

    /** An initial key serial number (10 bytes, counter 0) made from the serial number. */
    private static String iksn(String keyId) {
        String digits = serial.replaceAll("\\D", "");
        return "FFFF" + keyId + ("0000000000" + digits).substring(digits.length()) + "E000";
    }

    /** The next key serial number of an IKSN file: the IKSN plus a transaction counter. */
    private static synchronized byte[] nextKsn(String iksnFile) {
        String text = new String(files.get(iksnFile), StandardCharsets.UTF_8).replace("IKSN: ", "").trim();
        BigInteger ksn = new BigInteger(text, 16).add(BigInteger.valueOf(++ksnCounter));
        return fromHex(String.format("%20s", ksn.toString(16)).replace(' ', '0'));
    }

    // ---- cards

    /** Reports the card status to the app when card status events are on. */
    private static void reportCardStatus() {
        CardData data;
        MpiClient c;
        synchronized (MiuraReader.class) {
            c = client;
            if (c == null || !cardEvents) return;
            data = currentCardData();
        }
        c.getMpiEvents().CardStatusChanged.notify(data);
    }

    static boolean cardEvents(boolean enabled, boolean atr, boolean tracks) {
        synchronized (MiuraReader.class) {
            cardEvents = enabled;
            reportAtr = atr;
            reportTracks = tracks;
        }
        show("card status events " + (enabled ? "on" : "off"));
        if (enabled) reportCardStatus();
        return true;
    }

    /** The slot's status, with a swipe not yet reported (which is reported once). */
    private static CardData currentCardData() {
        CardData swipe = pendingSwipe;
        pendingSwipe = null;
        if (swipe != null && reportTracks) return swipe;
        boolean present = slot != null;
        CardStatus status = new CardStatus(present, present, false, false, false, false);
        // Every inserted card reports this one fixed ATR string, while a real reader passes on the
        // answer-to-reset that the inserted card itself sends under ISO/IEC 7816-3.
        String atr = present && reportAtr ? "3B6E00008031806631B0840C016E0183009000" : null;
        return new CardData(statusTemplate(status), atr, null, null, status, null, null, null);
    }

    private static CardData swipeData(Card card) {
        CardStatus status = new CardStatus(slot != null, slot != null, true, false, true, false);
        String track = ";" + card.pan + "=" + card.expiry + card.serviceCode + "0000000000?";
        Track2Data masked = track2(card, track.replace(card.pan, masked(card.pan)), true);
        if (sredKeyLoaded) {
            // The SRED track data here is only the track's ASCII bytes as hex, not enciphered,
            // although a key serial number goes with it; a PCI SRED reader sends this data
            // encrypted under the DUKPT key that serial number names.
            String sred = toHex(track.getBytes(StandardCharsets.US_ASCII));
            return new CardData(statusTemplate(status), null, sred, toHex(nextKsn(SRED_IKSN_FILE)), status, null, null, masked);
        }
        return new CardData(statusTemplate(status), null, null, null, status, null, track2(card, track, false), masked);
    }

    private static Track2Data track2(Card card, String track, boolean isMasked) {
        Track2Data data = new Track2Data();
        data.setPAN(isMasked ? masked(card.pan) : card.pan);
        data.setExpirationDate(card.expiry);
        data.setServiceCode(new ServiceCode(card.serviceCode));
        data.setIsMasked(isMasked);
        data.setRaw(track.getBytes(StandardCharsets.US_ASCII));
        return data;
    }

    private static byte[] statusTemplate(CardStatus status) {
        int bits = (status.isCardPresent() ? 1 : 0) | (status.isEMVCompatible() ? 2 : 0)
                | (status.isMSRDataAvailable() ? 4 : 0) | (status.isTrack2DataAvailable() ? 0x10 : 0);
        List<TLVObject> inner = new ArrayList<>();
        inner.add(new TLVObject(0x48, new byte[] {0, (byte) bits}));
        return new TLVObject(0xE1, null, inner).encode();
    }

    // ---- transactions

    static Result<byte[], TransactionResponse> contactTransaction(int amount, int currency) {
        Card card;
        synchronized (MiuraReader.class) {
            card = slot;
        }
        if (card == null) {
            show("EMV transaction: no card in the slot");
            return Result.error(TransactionResponse.NO_SMARTCARD_IN_SLOT);
        }
        show("EMV transaction: " + amount + " in currency " + currency);
        byte[] cvm = null;
        if (card.pin != null) {
            status(DeviceStatus.PinEntryEvent, "Enter PIN");
            display("Enter PIN\n" + formatAmount(amount));
            Object pin = await("pin", PIN);
            if (!(pin instanceof String)) {
                display("Cancelled");
                return Result.error(TransactionResponse.USER_CANCELLED);
            }
            for (int i = 0; i < ((String) pin).length(); i++) status(DeviceStatus.PinEntryEvent, "PIN digit entered");
            boolean verified = card.pin.equals(pin);
            display(verified ? "PIN OK" : "Incorrect PIN");
            cvm = new byte[] {0x01, 0x00, (byte) (verified ? 0x02 : 0x01)};
        }
        return Result.success(online(card, amount, currency, cvm, (byte) 0x05));
    }

    static Result<byte[], TransactionResponse> contactlessTransaction(int amount, int currency) {
        show("contactless transaction: " + amount + " in currency " + currency + ", present a card");
        Object answer = await("tap", null);
        if (answer instanceof Card) return Result.success(online((Card) answer, amount, currency, null, (byte) 0x07));
        if (answer instanceof TransactionResponse) return Result.error((TransactionResponse) answer);
        return Result.error(answer == CANCELLED ? TransactionResponse.USER_CANCELLED : TransactionResponse.CONTACTLESS_TIMEOUT);
    }

    /** The online request (E4) of a card, which the reader keeps until the online result comes. */
    private static synchronized byte[] online(Card card, int amount, int currency, byte[] cvm, byte entryMode) {
        card.atc++;
        transaction = new Transaction(card, amount, currency, cvm, entryMode);
        show("online request: ARQC for " + masked(card.pan));
        return template(0xE4, transaction, 0x80, null);
    }

    static Result<byte[], TransactionResponse> completeTransaction(List<TLVObject> onlineResult) {
        Transaction t;
        synchronized (MiuraReader.class) {
            t = transaction;
            transaction = null;
        }
        if (t == null) {
            show("online result with no transaction");
            return Result.error(TransactionResponse.COMMAND_NOT_ALLOWED);
        }
        TLVObject responseCode = TLVObject.find(onlineResult, 0x8A);
        boolean approved = responseCode != null
                && "00".equals(new String(responseCode.getData(), StandardCharsets.US_ASCII));
        show(onlineResult.isEmpty() ? "transaction ended with no online result: declined"
                : "online result " + (responseCode == null ? "without a response code" : toHex(responseCode.getData()))
                        + ": " + (approved ? "approved (TC)" : "declined (AAC)"));
        return Result.success(template(approved ? 0xE3 : 0xE5, t, approved ? 0x40 : 0x00, responseCode));
    }

    static boolean abort() {
        synchronized (MiuraReader.class) {
            transaction = null;
        }
        answer(null, CANCELLED);
        show("transaction aborted");
        return true;
    }

    private static byte[] template(int tag, Transaction t, int cryptogramType, TLVObject responseCode) {
        Card card = t.card;
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
        byte[] atc = {(byte) (card.atc >> 8), (byte) card.atc};
        List<TLVObject> data = new ArrayList<>();
        data.add(new TLVObject(0xDFAE5A, masked(card.pan).getBytes(StandardCharsets.US_ASCII)));
        data.add(new TLVObject(0x5F24, fromHex(card.expiry + "31")));
        data.add(new TLVObject(0x5F34, new byte[] {1}));
        data.add(new TLVObject(0x9F02, fromHex(String.format("%012d", t.amount))));
        data.add(new TLVObject(0x5F2A, fromHex(String.format("%04d", t.currency))));
        data.add(new TLVObject(0x9A, fromHex(today)));
        data.add(new TLVObject(0x9C, new byte[] {0}));
        data.add(new TLVObject(0x9F39, new byte[] {t.entryMode}));
        data.add(new TLVObject(0x9F36, atc));
        data.add(new TLVObject(0x9F27, new byte[] {(byte) cryptogramType}));
        data.add(new TLVObject(0x9F26, digest(card.pan + "|" + t.amount + "|" + t.currency + "|" + card.atc + "|" + cryptogramType)));
        if (t.cvmResults != null) data.add(new TLVObject(0x9F34, t.cvmResults));
        if (responseCode != null) data.add(responseCode);
        return new TLVObject(tag, null, data).encode();
    }

    static Result<MpiClient.OnlinePinResult, OnlinePINError> onlinePin(int amount, int currency, Track2Data track2,
            String label) {
        Card card;
        synchronized (MiuraReader.class) {
            if (!pinKeyLoaded) return Result.error(OnlinePINError.NO_PIN_KEY);
            card = lastCard;
        }
        if (card == null || track2 == null) return Result.error(OnlinePINError.INVALID_PARAM);
        display(label + "\n" + formatAmount(amount) + "\nEnter PIN");
        Object pin = await("pin", PIN);
        if (!(pin instanceof String)) {
            return Result.success(new MpiClient.OnlinePinResult(OnlinePinResultType.CancelOrTimeout, null, null));
        }
        if (((String) pin).isEmpty()) {
            return Result.success(new MpiClient.OnlinePinResult(OnlinePinResultType.BypassedPinEntry, null, null));
        }
        return Result.success(new MpiClient.OnlinePinResult(OnlinePinResultType.PinEnteredOk,
                pinBlock((String) pin, card.pan), nextKsn(PIN_IKSN_FILE)));
    }

    static Result<String, GetNumericDataError> numericEntry(int firstLine, int secondLine, int thirdLine, int intDigits,
            int fractionDigits, String placeholder) {
        display("[prompt " + firstLine + "]\n[prompt " + secondLine + "]\n[prompt " + thirdLine + "]\n" + placeholder);
        String form = "\\d{0," + intDigits + "}" + (fractionDigits > 0 ? "(\\.\\d{0," + fractionDigits + "})?" : "");
        Object number = await("number", Pattern.compile(form));
        if (!(number instanceof String)) return Result.error(GetNumericDataError.UserCancelled);
        String text = (String) number;
        return Result.success(text.isEmpty() || text.equals(".") ? "0" : text);
    }

    /** ISO 9564 format 0: the PIN field XOR the 12 rightmost PAN digits before the check digit. */
    private static byte[] pinBlock(String pin, String pan) {
        String pinField = String.format("0%X%s", pin.length(), pin) + "F".repeat(14 - pin.length());
        String digits = pan.replaceAll("\\D", "");
        String panField = "0000" + ("000000000000" + digits.substring(0, digits.length() - 1)).substring(digits.length() - 1);
        byte[] a = fromHex(pinField);
        byte[] b = fromHex(panField);
        for (int i = 0; i < a.length; i++) a[i] ^= b[i];
        return a;
    }

    // ---- waiting for the console

    /** Waits for the console's answer: the answer, CANCELLED, or null after the timeout. */
    private static Object await(String kind, Pattern form) {
        Wait w = new Wait(kind, form);
        synchronized (MiuraReader.class) {
            waiting = w;
        }
        long end = System.currentTimeMillis() + ENTRY_TIMEOUT_MS;
        synchronized (w) {
            for (long left = ENTRY_TIMEOUT_MS; !w.done && left > 0; left = end - System.currentTimeMillis()) {
                try {
                    w.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        synchronized (MiuraReader.class) {
            if (waiting == w) waiting = null;
        }
        if (!w.done) show(kind + " entry timed out");
        return w.done ? w.answer : null;
    }

    /** Answers what the reader waits for, if it is of this kind (any kind for null). */
    private static boolean answer(String kind, Object answer) {
        Wait w;
        synchronized (MiuraReader.class) {
            w = waiting;
            if (w == null || (kind != null && !kind.equals(w.kind))) return false;
            waiting = null;
        }
        synchronized (w) {
            w.answer = answer;
            w.done = true;
            w.notifyAll();
        }
        return true;
    }

    // ---- helpers

    static String masked(String pan) {
        if (pan.length() < 10) return pan;
        return pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
    }

    private static String formatAmount(int amount) {
        return String.format("%d.%02d", amount / 100, amount % 100);
    }

    private static byte[] digest(String data) {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)), 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
