package eu.brivivan.howto_tutorial_videos;

/**
 * The languages the training material comes in: ids as the data server knows them, and the names
 * the language dialog lists, in the same order.
 */
public class Language {
    private static final String[] IDS = {"en", "de"};
    private static final String[] NAMES = {"English", "Deutsch"};

    /**
     * False for null and for ids that are not in the table.
     */
    public boolean languageExists(String id) {
        return indexOf(id) >= 0;
    }

    public String[] getLanguages() {
        return NAMES.clone();
    }

    /**
     * The name shown for the id, or null when the id is unknown.
     */
    public String getLanguageFromID(String id) {
        int index = indexOf(id);
        return index >= 0 ? NAMES[index] : null;
    }

    public String getLanguageIDFromIndex(int index) {
        return IDS[index];
    }

    private int indexOf(String id) {
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i].equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
