/*
 * Runs an over-the-air firmware update as a chain of asynchronous BLE writes driven by status
 * notifications. start loads the image and enables notifications on the status characteristic,
 * with this object as the listener. The enable result writes the memory-device bytes, the first
 * 0x10 status writes the GPIO map, and that write's success writes the first patch length; after
 * that, each chunk's write result sends the next chunk through continueTransfer and sendBlock.
 * Counters and flags on the object track the current block and chunk and whether the patch-length
 * and end-signal writes are done. The failure paths post a SuotaFailEvent and call failWithError,
 * and onEnd posts the outcome for the end reason.
 */
package com.daltetia.sdk.ble;

import android.util.Log;

import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleTransaction;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsEvent;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.events.DeviceHolder;
import com.daltetia.sdk.events.DeviceSignalEvent;
import com.daltetia.sdk.events.SuotaFailEvent;
import com.daltetia.sdk.firmware.FirmwareFile;

public class FirmwareUpdateTransaction  extends BleTransaction.Ota implements BleDevice.ReadWriteListener {

    static final String TAG = FirmwareUpdateTransaction.class.getSimpleName();

    private String firmwarePath;
    public FirmwareFile patchFile;

    /**
     * Zero-based index of the block being sent, advanced when a non-final block's last chunk is
     * queued.
     */
    public int blockIndex = 0;
    /**
     * Set once blockIndex reaches the final block; for a one-block image it is set in start.
     */
    public boolean lastBlockSent = false;
    /**
     * Index of the last chunk queued within the current block; -1 means the next chunk is the
     * block's first.
     */
    public int chunkIndex = -1;
    /**
     * Tracks the notification handshake: -1 before the GPIO map is written, 3 after, and 4 once
     * the first 0x2 status has started the transfer.
     */
    public int gpioState = -1;
    /**
     * Once set, unexpected status codes no longer fail the transaction.
     */
    private boolean endSignalSent = false;
    /**
     * Set when the final block's shorter length has been written; the chunk callback uses it to
     * tell whether that write is still due.
     */
    private boolean patchLengthSent = false;
    private boolean allChunksSent = false;

    public void onEvent(ReadWriteEvent event)
    {
        handleNotification(event);
    }

    public FirmwareUpdateTransaction(String firmwarePath) {
        this.firmwarePath = firmwarePath;
    }

    /**
     * fail() is called before the analytics error is logged, with the device's MAC-as-long as the
     * serial number.
     */
    private void failWithError(String errorMessage) {
        fail();
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("serialNumber", BleUtils.getMacAsLong(getDevice()));
        analyticsEvent.put("error", errorMessage);
        AnalyticsTracker.getInstance().logEvent(EventType.ERROR, AnalyticsAction.BleDaltetiaFirmwareUpdate, analyticsEvent);
    }

    @Override
    protected void start(BleDevice device) {

        AnalyticsEvent analyticsEvent = new AnalyticsEvent("serialNumber", BleUtils.getMacAsLong(getDevice()));
        AnalyticsTracker.getInstance().logEvent(EventType.TIMED_EVENT, AnalyticsAction.BleDaltetiaFirmwareUpdate, analyticsEvent);

        try {
            patchFile = FirmwareFile.load(firmwarePath);
            patchFile.setChunkSize(240);
            // An image of one block starts on its final block.
            lastBlockSent = patchFile.getBlockCount() == 1;

            // Nothing more happens until the enable result arrives in onEvent; a load failure
            // instead posts SETUP_FAILED and fails.
            device.enableNotify( CharacteristicId.SPOTA_SERV_STATUS.getUUID(), this );

        } catch (Exception e){
            e.printStackTrace();
            Logger.t(TAG).e("Error while loading firmware file: %s", e);
            DaltetiaManager.eventBus.postSticky(new SuotaFailEvent(getDevice(),
                    SuotaFailEvent.SETUP_FAILED));
            failWithError("Error while loading firmware file");
        }


    }

    @Override
    protected void onEnd(BleDevice device, EndReason endReason) {
        // Each of the three end reasons posts its own sticky event, and the timed analytics event
        // opened in start is closed whatever the reason.
        super.onEnd(device, endReason);
        if (endReason.equals(EndReason.SUCCEEDED)) {
            DaltetiaManager.eventBus.postSticky(new DeviceHolder(this.getDevice()));
        } else if (endReason.equals(EndReason.FAILED)) {
            DaltetiaManager.eventBus.postSticky(new SuotaFailEvent(getDevice(),
                    SuotaFailEvent.FAILED));
        } else if (endReason.equals(EndReason.CANCELLED)){
            DaltetiaManager.eventBus.postSticky(new SuotaFailEvent(getDevice(),
                    SuotaFailEvent.CANCELLED));
        }
        AnalyticsTracker.getInstance().endTimedEvent(EventType.TIMED_EVENT, AnalyticsAction.BleDaltetiaFirmwareUpdate);

    }


    public void handleNotification(ReadWriteEvent event) {
        if (event.type().equals( Type.ENABLING_NOTIFICATION ) )
        {
            if( !event.wasSuccess() )
            {
                Logger.t(TAG).e( "SPOTA_SERV_STATUS enable notification error %s", event);
                failWithError("SPOTA_SERV_STATUS enable notification error");
                DaltetiaManager.eventBus.postSticky(new SuotaFailEvent(getDevice(), SuotaFailEvent.SETUP_FAILED));
            }
            else
            {
                Logger.t(TAG).i( "SPOTA_SERV_STATUS enable notification success %s", event );

                // These bytes are written to the memory-device characteristic; the transfer itself
                // waits for a 0x10 status notification afterwards.
                byte[] memDev = { 0x00, 0x00, 0x00, 0x13 };
                event.device().write( ServiceId.SPOTA.getUUID(), CharacteristicId.SPOTA_MEM_DEV.getUUID(), memDev, new MemDevListener());
            }
        }
        else if( event.type().equals( Type.NOTIFICATION ) )
        {
            // The status byte is formatted as hex with a 0x prefix, right-aligned in ten
            // characters, so it is trimmed before every comparison; a status of 0x15 gives "0x15".
            String newData = String.format("%#10x", event.data_byte());

            Log.d("changed", newData);

            // Only the first 0x10 status writes the GPIO map; a later 0x10 falls through to the
            // numeric branch as code 16 and is ignored.
            if( newData.trim().equals("0x10") &&
                    gpioState == -1)
            {
                gpioState = 3;
                byte[] gpioMap = { 0x00, 0x03, 0x06, 0x05 };

                event.device().write( CharacteristicId.SPOTA_GPIO_MAP.getUUID(), gpioMap, new GpioMapListener());

            }
            else if( newData.trim().equals("0x2") &&
                    gpioState == 3 )
            {
                // The first 0x2 after the GPIO map sends a chunk; later 0x2 statuses are ignored
                // because gpioState is then 4.
                gpioState = 4;
                continueTransfer();
            }
            else if( newData.trim().equals("0x2") &&
                    gpioState == 4 )
            {
                // ignored
            }
            else if( newData.trim().equals("0x3") )
            {
                // ignored
            }
            else if( newData.trim().equals("0x1") )
            {
                // ignored
            }
            else
            {
                // Stripping the prefix and parsing base 16 turns "0x15" into 21 and "0x10" into
                // 16.
                int code = Integer.parseInt(newData.trim().replace("0x",""), 16);

                // 0x15 is answered with the end signal
                if (code == 21){
                    sendEndSignal();
                }

                // 0x10 needs no action
                else if (code == 16){
                }

                // any other code is an error unless the end signal was already sent
                else if (!endSignalSent) {
                    DaltetiaManager.eventBus.postSticky(new SuotaFailEvent(getDevice(),
                            SuotaFailEvent.FAILED));
                    failWithError("Error code : " + code);
                }
            }
        }
        else
        {
            Logger.t(TAG).i( "SPOTA_SERV_STATUS event %s", event );
        }
    }

    class MemDevListener implements BleDevice.ReadWriteListener {

        @Override
        public void onEvent(ReadWriteEvent event) {
            handleMemDevResult(event);
        }

        public void handleMemDevResult(ReadWriteEvent event) {

            // Only failure acts here; a successful write just logs and waits for the next status
            // notification.
            if( !event.wasSuccess() )
            {
                Logger.t(TAG).e( "SPOTA_MEM_DEV write error %s", event);
                failWithError("SPOTA_MEM_DEV write error");
                DaltetiaManager.eventBus.postSticky(new SuotaFailEvent(getDevice(), SuotaFailEvent.MEM_DEV_WRITE_FAILED));
            }
            else
            {
                Logger.t(TAG).i( "SPOTA_MEM_DEV write success %s", event );
            }

        }
    };

    class GpioMapListener implements BleDevice.ReadWriteListener {

        @Override
        public void onEvent(ReadWriteEvent event) {
            handleGpioMapResult(event);
        }

        public void handleGpioMapResult(ReadWriteEvent event) {

            if( !event.wasSuccess() )
            {
                Logger.t(TAG).e( "SPOTA_GPIO_MAP write error %s", event);
                failWithError("SPOTA_GPIO_MAP write error");
                DaltetiaManager.eventBus.postSticky(new SuotaFailEvent(getDevice(), SuotaFailEvent.GPIO_MAP_WRITE_FAILED));
            }
            else
            {
                Logger.t(TAG).i( "SPOTA_GPIO_MAP write success %s", event );
                // The first block's patch length is written before any data.
                writePatchLength( new PatchLengthListener() );
            }

        }
    };

    class PatchLengthListener implements BleDevice.ReadWriteListener {

        @Override
        public void onEvent(ReadWriteEvent event) {
            handlePatchLengthResult(event);
        }

        public void handlePatchLengthResult(ReadWriteEvent event) {

            if( !event.wasSuccess() )
            {
                Logger.t(TAG).e( "SPOTA_PATCH_LEN write error %s", event);
                failWithError("SPOTA_PATCH_LEN write error");
                DaltetiaManager.eventBus.postSticky(new SuotaFailEvent(getDevice(), SuotaFailEvent.PATCH_LENGTH_WRITE_FAILED));
            }
            else
            {
                Logger.t(TAG).i( "SPOTA_PATCH_LEN write success %s", event );
                continueTransfer();
            }

        }
    };


    /**
     * Called from the GPIO map success with the full block size and, for an image of more than one
     * block, once more before the final block with the remaining length.
     */
    private void writePatchLength(BleDevice.ReadWriteListener readWriteListener) {

        // set the length of the next block of data
        int patchLength = patchFile.getBlockSize();
        Logger.t(TAG).d("setPatchLength: " + patchLength + " - " + String.format("%#4x", patchLength));
        // For the final block the length is what is left: 10000 bytes in blocks of 2400 gives
        // 400, and 4800 gives a full 2400. patchLengthSent makes this write happen only once.
        if (lastBlockSent){
            // set the remaining length of the last block
            patchLength = patchFile.getTotalSize() - blockIndex * patchFile.getBlockSize();
            patchLengthSent = true;
        }

        // The length goes out as two bytes, low byte first: 400 becomes "0190", then {0x01, 0x90},
        // then {0x90, 0x01}. toPaddedHex keeps only the low four hex digits, so lengths above
        // 0xFFFF lose their high bits.
        byte[] patchLen = BleUtils.hexToBytes(BleUtils.toPaddedHex(patchLength, 4));
        byte byte0 = patchLen[1];
        byte byte1 = patchLen[0];
        patchLen = new byte[2];
        patchLen[0] = byte0;
        patchLen[1] = byte1;
        getDevice().write( CharacteristicId.SPOTA_PATCH_LEN.getUUID(), patchLen, readWriteListener);
    }

    /**
     * Sends one chunk per call, or succeeds if allChunksSent is already set.
     */
    private void continueTransfer() {
        if (!allChunksSent){
            sendBlock(patchFile);
        } else {
            succeed();
        }
    }


    private float sendBlock(final FirmwareFile patchFile) {

        boolean is_last_chunk = false;

        // Progress is the share of blocks started, not chunks: block index 1 of 5 gives (2 / 5) *
        // 100 = 40, posted again for every chunk of that block.
        float percentProgress = ((float) (blockIndex + 1) / (float) patchFile.getBlockCount()) * 100;

        DaltetiaManager.eventBus.postSticky(new DeviceSignalEvent(getDevice(), percentProgress));

        if (!allChunksSent) {
            Logger.t(TAG).d("Sending block " + (blockIndex + 1) + " of " + patchFile.getBlockCount());
            byte[][] chunks = patchFile.getChunks(blockIndex);

            // chunkIndex is advanced before use, from -1 to 0 for a block's first chunk, and reset
            // to -1 after the last so the next call starts the next block.
            chunkIndex++;
            int current_chunk = chunkIndex;

            if (chunkIndex == chunks.length - 1) {
                chunkIndex = -1;
                is_last_chunk = true;
            }

            byte[] chunk_data = chunks[current_chunk];

            String log = "Sending chunk " + (blockIndex * patchFile.getChunksPerBlock() + current_chunk + 1) + " of " + patchFile.getChunkCount();
            log += " (with " + chunk_data.length + " bytes)";

            String chunkinfo = "Sending block " + (blockIndex + 1) + ", chunk " + (current_chunk + 1) + ", blocksize: " + chunks.length + ", chunksize " + chunk_data.length;

            // The block and flag updates happen before the write is issued, so the write's
            // callback sees the state after this chunk. With 3 blocks, finishing block 0 gives
            // blockIndex 1; finishing block 1 gives blockIndex 2 and, as 2 + 1 equals 3, sets
            // lastBlockSent; finishing block 2 then sets allChunksSent.
            if (is_last_chunk){
                if(!lastBlockSent) {
                    // increase blockIndex
                    blockIndex++;
                } else {
                    allChunksSent = true;
                }

                if (blockIndex + 1 == patchFile.getBlockCount()) {
                    lastBlockSent = true;
                }
            }

            getDevice().write( ServiceId.SPOTA.getUUID(), CharacteristicId.SPOTA_PATCH_DATA.getUUID(), chunk_data, new BleDevice.ReadWriteListener() {
                @Override
                public void onEvent(ReadWriteEvent event) {
                    handleChunkResult(event);
                }

                public void handleChunkResult(ReadWriteEvent event) {
                    if (event.wasSuccess()){
                        // Chunks keep flowing while a non-final block is being sent, or inside the
                        // final block once its length has been written; after the final block's
                        // last chunk the end signal is sent.
                        if (!lastBlockSent || (!allChunksSent && patchLengthSent)) {
                            continueTransfer();
                        } else if (!patchLengthSent) {
                            // The chunk that finished the block before the final one leaves
                            // patchLengthSent false. Its success writes the final block's length,
                            // then the final block's chunks follow.
                            writePatchLength(new BleDevice.ReadWriteListener() {

                                @Override
                                public void onEvent(ReadWriteEvent event) {
                                    handleEndResult(event);
                                }

                                public void handleEndResult(ReadWriteEvent event) {
                                    if (event.wasSuccess()){
                                        Logger.t(TAG).i( "END OF SUOTA" );
                                        continueTransfer();
                                    } else {
                                        failWithError("SPOTA_PATCH_LEN write error");
                                        DaltetiaManager.eventBus.postSticky(new SuotaFailEvent(getDevice(), SuotaFailEvent.PATCH_LENGTH_WRITE_FAILED));
                                    }
                                }
                            });
                        }
                        else if (lastBlockSent && allChunksSent && !endSignalSent) {
                            sendEndSignal();
                        }
                    } else {
                        DaltetiaManager.eventBus.postSticky(new SuotaFailEvent(getDevice(), SuotaFailEvent.CHUNK_SEND_FAILED));
                        Logger.t(TAG).e("Error sending chunk : %s", event);
                        failWithError("Error sending chunk");
                    }
                }
            });
        }

        return percentProgress;
    }


    // END OF SUOTA
    public void sendEndSignal() {
        Logger.t(TAG).d("sendEndSignal");

        // Set before the write, so status errors that arrive while the end signal is in flight are
        // ignored.
        endSignalSent = true;

        byte[] endSignal = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xFE };

        getDevice().write( ServiceId.SPOTA.getUUID(), CharacteristicId.SPOTA_MEM_DEV.getUUID(), endSignal, new BleDevice.ReadWriteListener() {
            @Override
            public void onEvent(ReadWriteEvent event) {
                handleEndSignalResult(event);
            }

            public void handleEndSignalResult(ReadWriteEvent event) {

                if(event.wasSuccess())
                {

                    Logger.t(TAG).d("Sending Reboot Signal");
                    byte[] rebootSignal = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xFD };
                    // The reboot signal is written without a listener, and the transaction
                    // succeeds at once without waiting for that write's result.
                    getDevice().write( ServiceId.SPOTA.getUUID(), CharacteristicId.SPOTA_MEM_DEV.getUUID(), rebootSignal);
                    Logger.t(TAG).d("reboot signal Sent");
                    succeed();
                }
                else
                {
                    Logger.t(TAG).e( "end signal failed to send: %s", event);
                    DaltetiaManager.eventBus.postSticky(new SuotaFailEvent(getDevice(), SuotaFailEvent.END_SIGNAL_FAILED));
                    failWithError("end signal failed to send");
                }
            }
        });
    }

}
