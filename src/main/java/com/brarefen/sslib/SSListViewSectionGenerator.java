/*
 * Builds an alphabetical section index for a list and reorders the list's data source to match it.
 * setupSections buckets every item by the first character of its getRuby reading. It then empties
 * the data source and refills it bucket by bucket, recording where each section starts. The
 * section labels are hiragana rows plus a–z plus "#" in Japanese mode, and only a–z plus "#"
 * otherwise. getPositionForSection, getSectionForPosition and getSections return fallback values
 * until setupSections has run.
 */
package com.brarefen.sslib;

import java.util.ArrayList;
import java.util.HashMap;

public class SSListViewSectionGenerator{
    /**
     * Filled only when isJa is false, and read only then: it maps a hiragana first letter to the
     * Latin initial of its romanized sound, e.g. "か" to "k" and "じ" to "j", so Japanese readings
     * land in a–z sections.
     */
    private HashMap<String, String> convertTableJaToEn;
    /**
     * Filled only when isJa is true: it folds voiced, semi-voiced and small kana to the plain kana
     * heading a section, e.g. "ぱ" to "は".
     */
    private HashMap<String, String> convertTableJaToNormalizedJa;
    /**
     * Maps each one-character section label to its index; getSectionForString reads it, so that
     * method needs setupSections to have built it first.
     */
    private HashMap<String, Integer> alphabetSectionMap;
    private String[] sections;
    private int[] positionForSection;
    /**
     * Start index of each section in the reordered data source; an empty section shares the start
     * of the next one.
     */
    private SSListViewDataSource dataSource;
    /**
     * Guards the public getters, which fall back to 0 or null until setupSections completes.
     */
    private boolean didSetup;
    private boolean isJa = false;

    /**
     * isJa must be assigned before the two table initialisers run, since each fills its table only
     * for one language mode and leaves the other empty.
     */
    public SSListViewSectionGenerator(boolean isJapanese) {
        isJa = isJapanese;

        // 日本語から変換用テーブルの初期化
        initConvertTableJaToEn();
        // 濁音・半濁音変換用テーブルの初期化
        initConvertTableJaToNormalizedJa();
        didSetup = false;
    }

    private void initConvertTableJaToEn() {
        convertTableJaToEn = new HashMap<String, String>();
        if (!isJa) {
            convertTableJaToEn.put("あ", "a");
            convertTableJaToEn.put("い", "i");
            convertTableJaToEn.put("う", "u");
            convertTableJaToEn.put("え", "e");
            convertTableJaToEn.put("お", "o");

            convertTableJaToEn.put("か", "k");
            convertTableJaToEn.put("き", "k");
            convertTableJaToEn.put("く", "k");
            convertTableJaToEn.put("け", "k");
            convertTableJaToEn.put("こ", "k");
            convertTableJaToEn.put("が", "g");
            convertTableJaToEn.put("ぎ", "g");
            convertTableJaToEn.put("ぐ", "g");
            convertTableJaToEn.put("げ", "g");
            convertTableJaToEn.put("ご", "g");

            convertTableJaToEn.put("さ", "s");
            convertTableJaToEn.put("し", "s");
            convertTableJaToEn.put("す", "s");
            convertTableJaToEn.put("せ", "s");
            convertTableJaToEn.put("そ", "s");
            convertTableJaToEn.put("ざ", "z");
            convertTableJaToEn.put("じ", "j");
            convertTableJaToEn.put("ず", "z");
            convertTableJaToEn.put("ぜ", "z");
            convertTableJaToEn.put("ぞ", "z");

            convertTableJaToEn.put("た", "t");
            convertTableJaToEn.put("ち", "t");
            convertTableJaToEn.put("つ", "t");
            convertTableJaToEn.put("て", "t");
            convertTableJaToEn.put("と", "t");
            convertTableJaToEn.put("だ", "d");
            convertTableJaToEn.put("ぢ", "d");
            convertTableJaToEn.put("づ", "d");
            convertTableJaToEn.put("で", "d");
            convertTableJaToEn.put("ど", "d");

            convertTableJaToEn.put("な", "n");
            convertTableJaToEn.put("に", "n");
            convertTableJaToEn.put("ぬ", "n");
            convertTableJaToEn.put("ね", "n");
            convertTableJaToEn.put("の", "n");

            convertTableJaToEn.put("は", "h");
            convertTableJaToEn.put("ひ", "h");
            convertTableJaToEn.put("ふ", "h");
            convertTableJaToEn.put("へ", "h");
            convertTableJaToEn.put("ほ", "h");
            convertTableJaToEn.put("ば", "b");
            convertTableJaToEn.put("び", "b");
            convertTableJaToEn.put("ぶ", "b");
            convertTableJaToEn.put("べ", "b");
            convertTableJaToEn.put("ぼ", "b");
            convertTableJaToEn.put("ぱ", "p");
            convertTableJaToEn.put("ぴ", "p");
            convertTableJaToEn.put("ぷ", "p");
            convertTableJaToEn.put("ぺ", "p");
            convertTableJaToEn.put("ぽ", "p");

            convertTableJaToEn.put("ま", "m");
            convertTableJaToEn.put("み", "m");
            convertTableJaToEn.put("む", "m");
            convertTableJaToEn.put("め", "m");
            convertTableJaToEn.put("も", "m");

            convertTableJaToEn.put("や", "y");
            convertTableJaToEn.put("ゆ", "y");
            convertTableJaToEn.put("よ", "y");

            convertTableJaToEn.put("ら", "r");
            convertTableJaToEn.put("り", "r");
            convertTableJaToEn.put("る", "r");
            convertTableJaToEn.put("れ", "r");
            convertTableJaToEn.put("ろ", "r");

            convertTableJaToEn.put("わ", "w");
            convertTableJaToEn.put("を", "w");
            convertTableJaToEn.put("ん", "n");
        }
    }

    private void initConvertTableJaToNormalizedJa() {
        convertTableJaToNormalizedJa = new HashMap<String, String>();

        if (isJa) {
            convertTableJaToNormalizedJa.put("が", "か");
            convertTableJaToNormalizedJa.put("ぎ", "き");
            convertTableJaToNormalizedJa.put("ぐ", "く");
            convertTableJaToNormalizedJa.put("げ", "け");
            convertTableJaToNormalizedJa.put("ご", "こ");

            convertTableJaToNormalizedJa.put("ざ", "さ");
            convertTableJaToNormalizedJa.put("じ", "し");
            convertTableJaToNormalizedJa.put("ず", "す");
            convertTableJaToNormalizedJa.put("ぜ", "せ");
            convertTableJaToNormalizedJa.put("ぞ", "そ");

            convertTableJaToNormalizedJa.put("だ", "た");
            convertTableJaToNormalizedJa.put("ぢ", "ち");
            convertTableJaToNormalizedJa.put("づ", "つ");
            convertTableJaToNormalizedJa.put("で", "て");
            convertTableJaToNormalizedJa.put("ど", "と");

            convertTableJaToNormalizedJa.put("ば", "は");
            convertTableJaToNormalizedJa.put("び", "ひ");
            convertTableJaToNormalizedJa.put("ぶ", "ふ");
            convertTableJaToNormalizedJa.put("べ", "へ");
            convertTableJaToNormalizedJa.put("ぼ", "ほ");
            convertTableJaToNormalizedJa.put("ぱ", "は");
            convertTableJaToNormalizedJa.put("ぴ", "ひ");
            convertTableJaToNormalizedJa.put("ぷ", "ふ");
            convertTableJaToNormalizedJa.put("ぺ", "へ");
            convertTableJaToNormalizedJa.put("ぽ", "ほ");

            convertTableJaToNormalizedJa.put("ぁ", "あ");
            convertTableJaToNormalizedJa.put("ぃ", "い");
            convertTableJaToNormalizedJa.put("ぅ", "う");
            convertTableJaToNormalizedJa.put("ぇ", "え");
            convertTableJaToNormalizedJa.put("ぉ", "お");
        }
    }

    private String getAlphabetIndexString() {

        // Each character is one section, in order, and "#" is always last to catch anything
        // unmatched. Japanese mode gives 73 sections: 46 hiragana (あ at 0 through ん at 45), a–z at
        // 46–71 and # at 72. Otherwise there are 27, with # at 26.
        return isJa ? "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをんabcdefghijklmnopqrstuvwxyz#" : "abcdefghijklmnopqrstuvwxyz#";
    }

    public void setupSections(SSListViewDataSource listDataSource) {
        String sectionIndexStr = getAlphabetIndexString();

        alphabetSectionMap = new HashMap<String, Integer>();
        sections = new String[sectionIndexStr.length()];

        dataSource = listDataSource;

        int i;
        for (i = 0; i < sectionIndexStr.length(); i++) {
            String alphabetStr = sectionIndexStr.substring(i, i + 1);
            alphabetSectionMap.put(alphabetStr, i);
            sections[i] = alphabetStr;
        }

        // One bucket per section; items are only grouped by first letter and keep their original
        // relative order within a bucket, with no sorting.
        ArrayList<SSListViewItem>[] itemsOfSection = new ArrayList[alphabetSectionMap.size()];
        for (i = 0; i < itemsOfSection.length; i++) {
            itemsOfSection[i] = new ArrayList<SSListViewItem>();
        }

        for (i = 0; i < listDataSource.getCount(); i++) {

            SSListViewItem listItem  = listDataSource.getItem(i);
            int section = getSectionForString(listItem.getRuby());

            itemsOfSection[section].add(listItem);
        }

        // Running total of bucket sizes: sizes 2, 0 and 3 give starts 0, 2 and 2.
        positionForSection = new int[alphabetSectionMap.size()];
        int position = 0;
        for (i = 0; i < positionForSection.length; i++) {
            positionForSection[i] = position;
            position += itemsOfSection[i].size();
        }

        // Appending at getCount after clearing leaves the data source ordered by section, so
        // positionForSection indexes match the list the adapter sees.
        listDataSource.clear();

        for (i = 0; i < itemsOfSection.length; i++) {
            ArrayList<SSListViewItem> items = itemsOfSection[i];

            for (SSListViewItem item : items) {

                listDataSource.insert(item,  listDataSource.getCount());
            }

        }
        didSetup = true;
    }

    private int getSectionForString(String string) {
        if (string != null && string.length() > 0) {
            // Only the first character counts; lowercasing sends "Apple" and "apple" alike to "a".
            String alphabetStr = string.substring(0, 1).toLowerCase();
            alphabetStr = normalizeChar(alphabetStr);
            if (alphabetSectionMap.containsKey(alphabetStr)) {
                return alphabetSectionMap.get(alphabetStr);
            }
        }

        // Null, empty or unmatched readings, such as a leading digit or katakana, go to the last
        // section "#". A reading of "ぱん" becomes "p" (index 15) in non-Japanese mode, and "は"
        // (index 25) in Japanese mode.
        return alphabetSectionMap.size() - 1;
    }

    /**
     * Characters without a table entry pass through unchanged, so Latin letters and plain kana
     * reach alphabetSectionMap as they are.
     */
    private String normalizeChar(String character) {
        if (isJa) {
            String normalized = convertTableJaToNormalizedJa.get(character);
            if (normalized != null) {
                return normalized;
            } else {
                return character;
            }
        } else {
            String normalized = convertTableJaToEn.get(character);
            if (normalized != null) {
                return normalized;
            } else {
                return character;
            }
        }
    }

    public int getPositionForSection(int section) {
        // Returns 0 before setup or for a section index at or past the end.
        return didSetup && positionForSection != null && section < positionForSection.length ? positionForSection[section] : 0;
    }

    public int getSectionForPosition(int position) {
        // Recomputes the section from the item's reading instead of searching positionForSection;
        // position refers to the data source as reordered by setupSections.
        return didSetup ? getSectionForString(dataSource.getItem(position).getRuby()) : 0;
    }

    public Object[] getSections() {
        // Hands out the internal array itself, or null until setupSections has run.
        return didSetup ? sections : null;
    }
}
