/*
 * Produces an AES-128 keystream and XORs it into a string's characters. One lazy setup step builds
 * the S-box, T-tables, round keys and an initial block, and stores them with a stack depth in a
 * shared static array. toJson seeds the block with the hash of one caller frame's class and method
 * name. It then re-encrypts the block once per 8 characters to get the keystream. XOR undoes
 * itself, so the same call with the same seed frame both encodes and decodes.
 */
package com.dorbefen.locationmanager.event;

public class StopTimeoutEvent$StopServiceEvent {

    /**
     * [0] sBox, [1..4] te0..te3, [5] round keys, [6] initial block, [7] stack depth of the seed frame
     */
    private static Object[] cipherTables;

    // Finds the stack depth of the frame whose class and method name hash to a fixed value.
    // The lookup depends on the names of the methods on this call path.
    private static final void findCallerIndex() {
        try {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            int length = trace.length;
            // frame 0 is skipped
            for (int index = 1; index < length; index++) {
                String frame = trace[index].getClassName() + trace[index].getMethodName();
                if (frame.hashCode() == -1229932085) {
                    // cipherTables[7] is written only on a match or in the catch block. toJson casts it
                    // to Integer.
                    cipherTables[7] = index;
                    return;
                }
            }
        } catch (Exception ex) {
            // put a default-Integer-value
            cipherTables[7] = 3;
        }
    }

    /**
     * Builds every table toJson reads, stores them in cipherTables, then records the seed frame's
     * depth. Callers check cipherTables for null first, so this runs once in normal use.
     */
    private static final void getError1787() {
        // powTable
        int[] powTable = new int[256];
        int t = 1;
        for (int i = 0; i < 256; i++) {
            powTable[i] = t;
            // Multiplies t by 3 in GF(2^8): the doubled value is reduced by 0x11b when bit 7 was
            // set. So powTable[i] holds 3^i, and powTable[255] wraps back to 1.
            t ^= t << 1 ^ (t >>> 7) * 0x11b;
        }

        // sBox
        byte[] sBox = new byte[256];
        // Zero has no multiplicative inverse, so its entry is set directly.
        sBox[0] = (byte) 0x63;
        for (int q = 0; q < 255; q++) {
            // Since 3^255 = 1, powTable[255 - q] is the inverse of powTable[q].
            int inv = powTable[255 - q];
            // Doubling the byte into 16 bits lets the right shifts below act as 8-bit rotations;
            // the & 0xff keeps only the low byte.
            int x = inv | (inv << 8);
            sBox[powTable[q]] = (byte) ((x ^ (x >> 4) ^ (x >> 5) ^ (x >> 6) ^ (x >> 7) ^ 0x63) & 0xff);
        }

        // te0, te1, te2 & te3
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        for (int i = 0; i < 0x100; i++) {
            int a = sBox[i] & 0xff,
                    a2 = a << 1 ^ (a >>> 7) * 0x11b,
                    a3 = a ^ a2,
                    te = a2 ^ (a3 << 24) ^ (a << 16) ^ (a << 8);
            te3[i] = (te << 24) | (te >>> 8);
            te2[i] = (te << 16) | (te >>> 16);
            te1[i] = (te << 8) | (te >>> 24);
            te0[i] = te;
        }

        // rcon
        int[] rcon = new int[30];
        t = 1;
        for (int i = 0; i < 30; i++) {
            rcon[i] = t;
            t = (t >>> 7) * 0x11b ^ (t << 1);
        }

        // AES key (placeholder)
        byte[] key = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0
        };

        // rk: AES-128 key expansion
        int[] rk = new int[44];
        for (int w = 0; w < 4; w++) {
            int b = w * 4;
            // Key bytes form words low byte first. The unmasked top byte is safe because << 24
            // drops its sign-extension bits.
            rk[w] = key[b] & 0xff | (key[b + 1] & 0xff) << 8
                    | (key[b + 2] & 0xff) << 16 | key[b + 3] << 24;
        }
        for (int j = 4; j < 44; j++) {
            int trk = rk[j - 1];
            // Every fourth word gets the rotate, substitute and round-constant step.
            if (j % 4 == 0) {
                trk = subWord(sBox, rotateRight(trk, 8)) ^ rcon[j / 4 - 1];
            }
            rk[j] = rk[j - 4] ^ trk;
        }

        Object[] tables = new Object[8];
        tables[0] = sBox;
        tables[1] = te0;
        tables[2] = te1;
        tables[3] = te2;
        tables[4] = te3;
        tables[5] = rk;
        tables[6] = new int[]{-178566223, -723541223, -1515367809, 2142537335};
        cipherTables = tables;
        findCallerIndex();
    }

    private static final int rotateRight(final int value, final int shift) {
        // Java masks shift counts to 5 bits, so << -shift acts as << (32 - shift). For shift 8
        // this is << 24.
        return (value << -shift) | (value >>> shift);
    }

    private static final int subWord(byte[] sBox, final int valueB) {
        // Substitutes each of the four bytes through the S-box. The top byte needs no mask since
        // << 24 discards the higher bits.
        return sBox[valueB & 0xff] & 0xff
                | (sBox[valueB >> 8 & 0xff] & 0xff) << 8
                | (sBox[valueB >> 16 & 0xff] & 0xff) << 16
                | sBox[valueB >> 24 & 0xff] << 24;
    }

    /**
     * The same frame must sit at the stored depth when decoding as when encoding, or the seed
     * differs. An empty string skips the cipher and returns empty; a null one throws from
     * toCharArray.
     */
    static final String toJson(String enc) {
        if (cipherTables == null) {
            getError1787();
        }

        // the frame found by findCallerIndex() seeds the keystream
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // The unboxing requires findCallerIndex to have stored a value.
        int frame = ((Integer) cipherTables[7]).intValue();
        // The stored depth is applied to this method's own trace, which is taken from a different
        // frame than the trace searched in findCallerIndex.
        int seed = (trace[frame].getClassName() + trace[frame].getMethodName()).hashCode();
        int[] block = (int[]) cipherTables[6];
        int s0 = block[0] ^ seed;
        int s1 = block[1] ^ seed;
        int s2 = block[2] ^ seed;
        int s3 = seed ^ block[3];
        int[] rk = (int[]) cipherTables[5];
        int[] te0 = (int[]) cipherTables[1];
        int[] te1 = (int[]) cipherTables[2];
        int[] te2 = (int[]) cipherTables[3];
        int[] te3 = (int[]) cipherTables[4];
        byte[] sBox = (byte[]) cipherTables[0];

        char[] chars = enc.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each 128-bit block yields 8 chars, one per 16-bit half-word. The state is replaced
            // by its own ciphertext each time, so block k+1 depends on block k.
            if (i % 8 == 0) {
                // encrypt the current block in place (AES-128); it supplies the next 8 chars of keystream
                int t0 = s0 ^ rk[0];
                int t1 = s1 ^ rk[1];
                int t2 = s2 ^ rk[2];
                int t3 = s3 ^ rk[3];
                // Nine full rounds run over rk[4] to rk[39]. The final round below skips the
                // column mix, making 10 rounds in total.
                for (int r = 4; r < 40; r += 4) {
                    int n0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff]
                            ^ te3[t3 >>> 24] ^ rk[r];
                    int n1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff]
                            ^ te3[t0 >>> 24] ^ rk[r + 1];
                    int n2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff]
                            ^ te3[t1 >>> 24] ^ rk[r + 2];
                    int n3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff]
                            ^ te3[t2 >>> 24] ^ rk[r + 3];
                    t0 = n0;
                    t1 = n1;
                    t2 = n2;
                    t3 = n3;
                }
                s0 = sBox[t0 & 0xff] & 0xff ^ (sBox[t1 >> 8 & 0xff] & 0xff) << 8
                        ^ (sBox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t3 >>> 24] << 24
                        ^ rk[40];
                s1 = sBox[t1 & 0xff] & 0xff ^ (sBox[t2 >> 8 & 0xff] & 0xff) << 8
                        ^ (sBox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t0 >>> 24] << 24
                        ^ rk[41];
                s2 = sBox[t2 & 0xff] & 0xff ^ (sBox[t3 >> 8 & 0xff] & 0xff) << 8
                        ^ (sBox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t1 >>> 24] << 24
                        ^ rk[42];
                s3 = sBox[t3 & 0xff] & 0xff ^ (sBox[t0 >> 8 & 0xff] & 0xff) << 8
                        ^ (sBox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[t2 >>> 24] << 24
                        ^ rk[43];
            }
            // Even positions take the high 16 bits of a state word and odd ones the low 16. For
            // example, i = 5 uses the low half of s2.
            switch (i % 8) {
                case 0:
                    chars[i] = (char) (s0 >> 16 ^ chars[i]);
                    break;
                case 1:
                    // The compound ^= narrows to char, keeping only the low 16 bits of s0.
                    chars[i] ^= s0;
                    break;
                case 2:
                    chars[i] = (char) (s1 >> 16 ^ chars[i]);
                    break;
                case 3:
                    chars[i] ^= s1;
                    break;
                case 4:
                    chars[i] = (char) (s2 >> 16 ^ chars[i]);
                    break;
                case 5:
                    chars[i] = (char) (s2 ^ chars[i]);
                    break;
                case 6:
                    chars[i] = (char) (s3 >> 16 ^ chars[i]);
                    break;
                case 7:
                    chars[i] = (char) (s3 ^ chars[i]);
                    break;
                default:
                    break;
            }
        }
        return new String(chars);
    }
}
