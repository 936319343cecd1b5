package nfc.hicubee.com.nfcdetector.stubs;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Stand-in for a device (not rebuilt): the phone's NFC service and a MIFARE Classic 1K card lying
 * on it, for tests and the start only. The card keeps its own memory, 64 blocks of 16 bytes, and a
 * key A per sector (FFFFFFFFFFFF unless set otherwise); the service answers the framework's
 * MifareClassic commands from it: authenticate with key A, read a block, write a block. A wrong key,
 * or a block of a sector that is not authenticated, gets no answer, so the framework raises its
 * IOException.
 */
public class MifareClassicCard {
    private static final int NFC_A = 1;
    private static final int MIFARE_CLASSIC = 8;

    private final byte[] id;
    private final byte[][] blocks = new byte[64][16];
    private final byte[][] keys = new byte[16][];
    private int authenticatedSector = -1;

    public MifareClassicCard(byte[] id) {
        this.id = id;
        Arrays.fill(keys, new byte[] {-1, -1, -1, -1, -1, -1});
    }

    public void setKey(int sector, byte[] key) {
        keys[sector] = key;
    }

    public byte[] getBlock(int block) {
        return blocks[block];
    }

    /**
     * The card as the framework hands it to the app, already connected to MifareClassic, since
     * Robolectric's connect() does not mark the tag connected.
     */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 8);
        nfcA.putByteArray("atqa", new byte[] {4, 0});
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[] {INfcTag.class}, (proxy, method, args) -> answer(method, args));
        Tag tag = new Tag(id, new int[] {NFC_A, MIFARE_CLASSIC}, new Bundle[] {nfcA, new Bundle()}, 1, 1L, service);
        tag.setConnectedTechnology(MIFARE_CLASSIC);
        return tag;
    }

    private Object answer(Method method, Object[] args) {
        if (method.getName().equals("transceive")) {
            byte[] response = transceive((byte[]) args[1]);
            return response == null ? null : new TransceiveResult(TransceiveResult.RESULT_SUCCESS, response);
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return true; // present, up to date
        }
        return type == int.class ? 0 : null;
    }

    private byte[] transceive(byte[] command) {
        int block = command[1] & 0xFF;
        int sector = block / 4;
        switch (command[0]) {
            case 0x60: // authenticate with key A
                authenticatedSector = Arrays.equals(Arrays.copyOfRange(command, 6, 12), keys[sector]) ? sector : -1;
                return authenticatedSector == sector ? new byte[0] : null;
            case 0x30: // read
                return sector == authenticatedSector ? blocks[block].clone() : null;
            case (byte) 0xA0: // write
                if (sector != authenticatedSector) {
                    return null;
                }
                blocks[block] = Arrays.copyOfRange(command, 2, 18);
                return new byte[0];
            default:
                return null;
        }
    }
}
