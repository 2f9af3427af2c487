// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary;

import com.dallemex.miuralibrary.comms.Connector;
import com.dallemex.miuralibrary.comms.MpiProtocolSession;
import com.dallemex.miuralibrary.enums.BacklightSettings;
import com.dallemex.miuralibrary.enums.InterfaceType;
import com.dallemex.miuralibrary.enums.OnlinePINError;
import com.dallemex.miuralibrary.enums.RKIError;
import com.dallemex.miuralibrary.enums.ResetDeviceType;
import com.dallemex.miuralibrary.enums.SelectFileMode;
import com.dallemex.miuralibrary.enums.StatusSettings;
import com.dallemex.miuralibrary.enums.TransactionResponse;
import com.dallemex.miuralibrary.enums.TransactionType;
import com.dallemex.miuralibrary.events.ConnectionInfo;
import com.dallemex.miuralibrary.events.MpiEvents;
import com.dallemex.miuralibrary.tlv.TLVObject;
import com.dallemex.miuralibrary.tlv.Track2Data;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * The commands to a reader, over a session that it opens on the connector. The reader itself is
 * {@link MiuraReader}: commands sent without an open session fail (null, false, a negative size or an
 * error), as they would on a link that is down.
 */
public class MpiClient {
    public enum OnlinePinResultType {
        CancelOrTimeout, BypassedPinEntry, PinEnteredOk
    }

    public enum GetNumericDataError {
        UserCancelled, InternalError
    }

    public static class OnlinePinResult {
        public final OnlinePinResultType mType;
        public final byte[] PinData;
        public final byte[] PinKsn;

        OnlinePinResult(OnlinePinResultType type, byte[] pinData, byte[] pinKsn) {
            mType = type;
            PinData = pinData;
            PinKsn = pinKsn;
        }
    }

    public static class ChargingStatus {
        public final byte value;

        ChargingStatus(byte value) {
            this.value = value;
        }
    }

    public static class BatteryData {
        public final ChargingStatus mChargingStatus;
        public final int mBatteryLevel;

        BatteryData(byte chargingStatus, int batteryLevel) {
            mChargingStatus = new ChargingStatus(chargingStatus);
            mBatteryLevel = batteryLevel;
        }
    }

    public static class DeviceInfo {
        public final String name;
        public final String value;

        DeviceInfo(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class P2PEStatus {
        private final boolean initialised;
        private final boolean pinReady;
        private final boolean sredReady;

        P2PEStatus(boolean initialised, boolean pinReady, boolean sredReady) {
            this.initialised = initialised;
            this.pinReady = pinReady;
            this.sredReady = sredReady;
        }

        public boolean isInitialised() {
            return initialised;
        }

        public boolean isPINReady() {
            return pinReady;
        }

        public boolean isSREDReady() {
            return sredReady;
        }

        @Override
        public String toString() {
            return "P2PEStatus(initialised=" + initialised + ", pin=" + pinReady + ", sred=" + sredReady + ")";
        }
    }

    public static class SoftwareInfo {
        public final String osType;
        public final String osVersion;
        public final String mpiType;
        public final String mpiVersion;

        SoftwareInfo(String osType, String osVersion, String mpiType, String mpiVersion) {
            this.osType = osType;
            this.osVersion = osVersion;
            this.mpiType = mpiType;
            this.mpiVersion = mpiVersion;
        }
    }

    private final Connector connector;
    private final MpiEvents mpiEvents;
    /**
     * This stub checks only whether the session exists and never reads or writes its streams, so
     * every command below is answered by MiuraReader inside the app, whereas the library sends
     * each command to the reader over the session.
     */
    private MpiProtocolSession session;

    public MpiClient(Connector connector, MpiEvents mpiEvents) {
        this.connector = connector;
        this.mpiEvents = mpiEvents;
    }

    public MpiEvents getMpiEvents() {
        return mpiEvents;
    }

    /** Connects the connector and opens a session on its streams; the connector's errors are thrown. */
    public void openSession() throws IOException {
        synchronized (this) {
            connector.connect();
            if (!connector.isConnected()) throw new IOException("The connector did not connect");
            session = new MpiProtocolSession(connector.getInputStream(), connector.getOutputStream());
        }
        MiuraReader.sessionOpened(this, connector.getClass().getSimpleName());
        mpiEvents.Connected.notify(new ConnectionInfo(true));
    }

    public void closeSession() throws IOException {
        MpiProtocolSession closing;
        synchronized (this) {
            closing = session;
            session = null;
        }
        if (closing == null) return;
        connector.disconnect(closing);
        MiuraReader.sessionClosed(this);
        mpiEvents.Disconnected.notify(new ConnectionInfo(false));
    }

    synchronized boolean isOpen() {
        return session != null && connector.isConnected();
    }

    public List<DeviceInfo> getDeviceInfo(InterfaceType interfaceType) {
        return isOpen() ? MiuraReader.deviceInfo() : null;
    }

    public BatteryData batteryStatus(InterfaceType interfaceType, boolean intoSleep) {
        return isOpen() ? MiuraReader.battery() : null;
    }

    public HashMap<String, String> getBluetoothInfo() {
        return isOpen() ? MiuraReader.bluetoothInfo() : null;
    }

    public HashMap<String, String> getConfiguration() {
        return isOpen() ? MiuraReader.configuration() : null;
    }

    public SoftwareInfo resetDevice(InterfaceType interfaceType, ResetDeviceType type) {
        if (!isOpen()) return null;
        SoftwareInfo info = MiuraReader.reset(type == ResetDeviceType.Hard_Reset);
        if (type == ResetDeviceType.Hard_Reset) {
            // The reader reboots: the link drops until the app opens the session again.
            try {
                closeSession();
            } catch (IOException e) {
                MiuraReader.show("link closed with " + e);
            }
        }
        return info;
    }

    public boolean displayText(InterfaceType interfaceType, String text, boolean backlightOn, boolean utf8,
            boolean logText) {
        return isOpen() && MiuraReader.display(text);
    }

    public boolean keyboardStatus(InterfaceType interfaceType, StatusSettings statusSettings,
            BacklightSettings backlightSettings) {
        return isOpen() && MiuraReader.keyboard(statusSettings == StatusSettings.Enable);
    }

    /** Turns card status events on or off; when on, the current status is reported at once. */
    public boolean cardStatus(InterfaceType interfaceType, boolean enableUnsolicited, boolean enableAtr,
            boolean enableTrack1, boolean enableTrack2, boolean enableTrack3) {
        return isOpen() && MiuraReader.cardEvents(enableUnsolicited, enableAtr, enableTrack1 || enableTrack2 || enableTrack3);
    }

    /** A contact EMV transaction with the card in the slot, up to its online request (template E4). */
    public Result<byte[], TransactionResponse> startTransaction(InterfaceType interfaceType, TransactionType type,
            int amount, int currencyCode) {
        if (!isOpen()) return Result.error(TransactionResponse.TERMINAL_NOT_READY);
        return MiuraReader.contactTransaction(amount, currencyCode);
    }

    /** Waits for a card to be tapped; an insert or swipe ends it with the matching error. */
    public Result<byte[], TransactionResponse> startContactlessTransaction(InterfaceType interfaceType,
            TransactionType type, int amount, int currencyCode, String languagePreference) {
        if (!isOpen()) return Result.error(TransactionResponse.TERMINAL_NOT_READY);
        return MiuraReader.contactlessTransaction(amount, currencyCode);
    }

    /** Completes the transaction with the online result (Command_Data with the ARPC; empty when none). */
    public Result<byte[], TransactionResponse> continueTransaction(InterfaceType interfaceType, TLVObject commandData) {
        if (!isOpen()) return Result.error(TransactionResponse.TERMINAL_NOT_READY);
        return MiuraReader.completeTransaction(commandData.getChildren());
    }

    public boolean abortTransaction(InterfaceType interfaceType) {
        return isOpen() && MiuraReader.abort();
    }

    public Result<OnlinePinResult, OnlinePINError> onlinePin(InterfaceType interfaceType, int amount, int currencyCode,
            Track2Data track2Data, String label) {
        if (!isOpen()) return Result.error(OnlinePINError.INTERNAL_ERROR);
        return MiuraReader.onlinePin(amount, currencyCode, track2Data, label);
    }

    public Result<String, GetNumericDataError> getNumericData(InterfaceType interfaceType, boolean automaticEnter,
            boolean backlightOn, int firstLineIndex, int secondLineIndex, int thirdLineIndex, int numIntDigits,
            int numFractionDigits, String numberToEditAscii, String amount, String currencyCode,
            String currencyExponent, String amountLine) {
        if (!isOpen()) return Result.error(GetNumericDataError.InternalError);
        return MiuraReader.numericEntry(firstLineIndex, secondLineIndex, thirdLineIndex, numIntDigits, numFractionDigits,
                numberToEditAscii);
    }

    public boolean p2peInitialise(InterfaceType interfaceType) {
        return isOpen() && MiuraReader.p2peInitialise();
    }

    public P2PEStatus p2peStatus(InterfaceType interfaceType) {
        return isOpen() ? MiuraReader.p2peStatus() : null;
    }

    /** Imports the key files written to the reader; null when they are not all there. */
    public RKIError p2peImport(InterfaceType interfaceType) {
        return isOpen() ? MiuraReader.p2peImport() : null;
    }

    /** Selects a file; Truncate empties it. The file's size, or -1 without a session. */
    public int selectFile(InterfaceType interfaceType, SelectFileMode mode, String fileName) {
        return isOpen() ? MiuraReader.selectFile(fileName) : -1;
    }

    /** Writes size bytes of data into the selected file at offset. */
    public boolean streamBinary(InterfaceType interfaceType, boolean needMd5sum, byte[] data, int offset, int size,
            int timeout) {
        return isOpen() && MiuraReader.writeSelected(data, offset, size);
    }

    /** A file of the reader, or null. */
    public byte[] readFile(InterfaceType interfaceType, String fileName) {
        return isOpen() ? MiuraReader.file(fileName) : null;
    }
}
