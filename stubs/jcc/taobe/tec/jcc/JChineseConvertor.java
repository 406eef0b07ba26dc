// Stand-in for the jcc library's JChineseConvertor (no registry serves it): simplified/traditional Chinese conversion, handed on to the platform's ICU transliterators.
package taobe.tec.jcc;

import android.icu.text.Transliterator;

import java.io.IOException;

public class JChineseConvertor {
    private static JChineseConvertor instance;

    private final Transliterator toTraditional;
    private final Transliterator toSimplified;

    private JChineseConvertor(Transliterator toTraditional, Transliterator toSimplified) {
        this.toTraditional = toTraditional;
        this.toSimplified = toSimplified;
    }

    /** Throws IOException when the platform has no Hans/Hant transliterator. */
    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (instance == null) {
            try {
                instance = new JChineseConvertor(Transliterator.getInstance("Hans-Hant"),
                        Transliterator.getInstance("Hant-Hans"));
            } catch (IllegalArgumentException e) {
                throw new IOException("Chinese script transliterators are not available", e);
            }
        }
        return instance;
    }

    /** Simplified to traditional. */
    public String s2t(String text) {
        return toTraditional.transliterate(text);
    }

    /** Traditional to simplified. */
    public String t2s(String text) {
        return toSimplified.transliterate(text);
    }
}
