package app.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.badlogic.gdx.Gdx;

/**
 * Helper class for loading lines of text from a text file.
 */
public final class TextBundle {
    private final HashMap<String, List<String>> textMap = new HashMap<String, List<String>>();
    private final List<String> emptyList = new ArrayList<String>();
    private int cursor = 0;

    public TextBundle(int id) {
        loadTexts(id);
    }

    private void loadTexts(int id) {
        String allTextsStr = Gdx.files.internal("texts/allgametexts.txt").readString("UTF-8");

        // scan through all the data and load the texts that correspond to the given ID
        // parse: from 0 to the end of the text, for as many texts as are available
        parseAll(allTextsStr, id);
    }

    /**
     * Returns the position of the last text line read, or -1 to end parsing. parseAll then
     * searches for the next '@' from there.
     */
    private int parseSection(String all, int id) {

        // section tag: '@' followed by the section id up to the end of the line
        if (cursor < 0 || cursor >= all.length() || all.charAt(cursor) != '@')
            return -1; // -1 is returned at the end of the text or when no section tag is found
        cursor++; // '@' is read

        // 1: get the string ID for the text section
        String sectionID = readLine(all);
        if (sectionID.length() < 1) {
            return -1;
        }

        // 2: find the marker line matching the given ID (&0, &1, &2 etc.) before the next section
        // tag, falling back to &1; the desired section should begin after this
        int secEnd = all.indexOf("\n@", cursor);
        if (secEnd < 0)
            secEnd = all.length();
        int secLine = all.indexOf("&" + id + "\n", cursor);
        if (secLine < 0 || secLine > secEnd) {
            secLine = all.indexOf("&1\n", cursor);
        }
        if (secLine < 0 || secLine > secEnd)
            return secEnd; // a section without either marker is skipped

        // 3: advance to the next newline (end of the section tag line)
        cursor = all.indexOf("\n", secLine) + 1;

        // 4: pull out all the lines until we reach another section tag (@) or numerical
        // ID tag (&)
        String line = "";
        ArrayList<String> texts = new ArrayList<String>();
        line = readLine(all);
        int start = cursor;
        // The section ends at an empty line, the next '@' or '&' tag, or the end of the text.
        while (line.length() > 0 && (line.charAt(0) != '@') && (line.charAt(0) != '&') && cursor < all.length()) {
            texts.add(line); // store this line of text
            start = cursor; // mark end of this text section
            line = readLine(all); // read next line
            if (line.length() == 0) {
                break;
            }
        }
        textMap.put(sectionID, texts);

        return start; // return the new start-cursor
    }

    private void parseAll(String all, int id) {
        cursor = 0;
        while (cursor >= 0) { // stop after failure
            cursor = parseSection(all, id);
            if (cursor >= 0) { // advance to next tag section, load that
                cursor = all.indexOf('@', cursor);
            }
        }
    }

    private String readLine(String all) {
        // The cursor indexes the trimmed string, so the text must not have leading whitespace or
        // positions drift from the untrimmed string.
        String s = all.trim();

        int newline = s.indexOf('\n', this.cursor);
        // A line is returned only when a newline follows it, so a final line without a trailing
        // newline is dropped.
        if (newline > 0) { // found a line of valid text length
            for (int i = this.cursor; i < s.length(); i++) {
                if (s.charAt(i) != ' ') {
                    this.cursor = i; // skip whitespaces -- start at i -- end at newline
                    break;
                }
            }
            int startCursor = this.cursor;
            this.cursor = newline + 1; // advance cursor one past the newline
            return s.substring(startCursor, newline);
        } else
            return "";
    }

    public List<String> getTexts(String key) {
        // Unknown keys share one empty list instance; callers must not add to it.
        return textMap.containsKey(key) ? textMap.get(key) : emptyList;
    }
}
