/*
 * Caches Strings made from char-array slices in a 512-slot table. It returns the cached instance
 * when the slice matches its slot's text, and otherwise replaces that slot's entry.
 */
package info.zenromex.theotown.theotownmod.util.json;

/**
 * A pool of strings which uses a cache to return previously-created
 * equal strings rather than allocating new storage.
 */
final class StringPool {
    private final String[] pool = new String[512];

    public final String get(final char[] value, final int offset, final int length) {
        int hashCode = 0;
        for (int i = offset; i < offset + length; i++) {
            hashCode = hashCode * 31 + value[i];
        }
        hashCode ^= (hashCode >>> 20) ^ (hashCode >>> 12);
        // High bits are folded down first because the mask keeps only the low nine bits. Masking
        // with length minus one works only while the table length is a power of two.
        final int index = (hashCode ^ (hashCode >>> 7) ^ (hashCode >>> 4)) & (pool.length - 1);

        String existing = pool[index];
        if (existing == null || existing.length() != length) {
            existing = new String(value, offset, length);
            pool[index] = existing;
        } else {
            for (int i = 0; i < length; i++) {
                if (existing.charAt(i) != value[offset + i]) {
                    existing = new String(value, offset, length);
                    pool[index] = existing;
                    break;
                }
            }
        }

        return existing;
    }
}
