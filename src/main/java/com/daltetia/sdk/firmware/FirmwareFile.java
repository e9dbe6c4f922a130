/*
 * Loads a firmware image whole into memory and splits it for transfer into blocks of 2400 bytes,
 * each cut into chunks of chunkSize bytes. Every count and chunk is derived on each call from the
 * byte length and the current chunk size, so setChunkSize must come before any of them is read.
 * The bytes never change after loading.
 */
package com.daltetia.sdk.firmware;

import com.daltetia.DaltetiaApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A firmware image cut for the SPOTA transfer: blocks of blockSize bytes (the patch length written
 * before each block), each cut into chunks of chunkSize bytes (one write each). The last block and
 * the last chunk of each block may be shorter.
 */
public class FirmwareFile {

    private static final int DEFAULT_BLOCK_SIZE = 2400;
    private static final int DEFAULT_CHUNK_SIZE = 20;

    private final byte[] bytes;
    private final int blockSize = DEFAULT_BLOCK_SIZE;
    /**
     * The only mutable field; a value of zero makes every count divide by zero.
     */
    private int chunkSize = DEFAULT_CHUNK_SIZE;

    private FirmwareFile(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * A relative name is looked up in the external cache directory, where DownloadFirmwareJob saves
     * "firmware_<id>_<version>".
     */
    public static FirmwareFile load(String path) throws IOException {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(DaltetiaApplication.getInstance().getExternalCacheDir(), path);
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // An empty file is refused here, so getBlockCount is always at least 1.
            if (out.size() == 0) {
                throw new IOException("Empty firmware file " + file);
            }
            return new FirmwareFile(out.toByteArray());
        } finally {
            // Runs in finally, so the stream is closed on a read error or an empty file as well.
            in.close();
        }
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getTotalSize() {
        return bytes.length;
    }

    public int getBlockCount() {
        // Rounds up: 5000 bytes give (5000 + 2399) / 2400 = 3 blocks, of 2400, 2400 and 200 bytes.
        return (bytes.length + blockSize - 1) / blockSize;
    }

    /** Chunks in a full block. */
    public int getChunksPerBlock() {
        return (blockSize + chunkSize - 1) / chunkSize;
    }

    public int getChunkCount() {
        int count = 0;
        // Sums block by block because the last block may be short: 5000 bytes give 120 + 120 + 10
        // = 250 chunks.
        for (int block = 0; block < getBlockCount(); block++) {
            count += chunkCount(block);
        }
        return count;
    }

    /** The chunks of one block, in order. */
    public byte[][] getChunks(int block) {
        int blockStart = block * blockSize;
        int blockEnd = Math.min(blockStart + blockSize, bytes.length);
        byte[][] chunks = new byte[chunkCount(block)][];
        for (int i = 0; i < chunks.length; i++) {
            int start = blockStart + i * chunkSize;
            // Stops the chunk at the block end. With a chunk size of 7, a full block's last chunk
            // is 2400 - 342 * 7 = 6 bytes.
            int length = Math.min(chunkSize, blockEnd - start);
            chunks[i] = new byte[length];
            System.arraycopy(bytes, start, chunks[i], 0, length);
        }
        return chunks;
    }

    private int chunkCount(int block) {
        // The last block holds what remains after the full ones: for 5000 bytes, block 2 is 5000 -
        // 4800 = 200 bytes, which makes (200 + 19) / 20 = 10 chunks.
        int length = Math.min(blockSize, bytes.length - block * blockSize);
        return (length + chunkSize - 1) / chunkSize;
    }
}
