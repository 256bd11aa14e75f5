/*
 * Copies the resource ids from an existing R.java into a public.xml so that aapt assigns the same
 * numbers again. main first walks each subdirectory of the res directory and fills a map from
 * R-style keys such as "drawable/icon" or "style/Theme_App" to the name as res spells it. Values
 * directories are scanned by readValues, and every other directory contributes its file names.
 * main then reads R.java line by line, treats the latest inner class header as the type of the
 * fields that follow, and writes both files into the output directory, which must already exist.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Keeps the first commit's resource ids: reads R.java and writes, for aapt, a public.xml with one
 * entry per R.java resource that res/ defines, and an ids.xml that defines every id R.java names.
 * Usage: java PinnedIds.java R.java resDir outValuesDir
 */
public class PinnedIds {
    private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
    private static final Pattern FIELD = Pattern.compile("public static final int (\\w+) = (\\d+);");
    /**
     * string-array and integer-array must come before string and integer in the alternation,
     * because with \b the pattern "<string" would also match the start of "<string-array" and file
     * that entry as a string. group(2) holds the tag's attributes up to the first '>'.
     */
    private static final Pattern VALUE = Pattern.compile(
            "<(string-array|integer-array|string|color|dimen|style|attr|bool|integer|drawable|array|plurals|item)\\b([^>]*)>");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]+)\"");
    private static final Pattern TYPE = Pattern.compile("type=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        Path rJava = Path.of(args[0]);
        Path res = Path.of(args[1]);
        Path out = Path.of(args[2]);

        // type/name as R spells it -> name as res spells it
        Map<String, String> defined = new HashMap<>();
        // Every entry directly under res is listed as a directory, so a plain file there makes
        // Files.list throw NotDirectoryException. The walk goes only one level deep.
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : (Iterable<Path>) dirs::iterator) {
                // The qualifier is dropped, so "drawable-hdpi" and "values-zh" give "drawable" and
                // "values". All configurations of a resource share one key, and duplicates just
                // overwrite it.
                String type = dir.getFileName().toString().split("-")[0];
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String fileName = file.getFileName().toString();
                        if (type.equals("values")) {
                            readValues(Files.readString(file, StandardCharsets.UTF_8), defined);
                        } else {
                            // Strips the last extension and a ".9" before it: "bg.9.png" gives
                            // "bg" and "icon.png" gives "icon". A name without a dot is kept
                            // whole.
                            String name = fileName.replaceAll("(\\.9)?\\.[^.]+$", "");
                            defined.put(type + "/" + name, name);
                        }
                    }
                }
            }
        }

        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String type = null;
        for (String line : Files.readAllLines(rJava, StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = FIELD.matcher(line);
            // styleable ints are attribute indexes, not resource ids, so they are never pinned.
            if (!f.find() || "styleable".equals(type)) {
                continue;
            }
            String name = f.group(1);
            // The decimal literal is rewritten as lowercase hex, so 2131034112 becomes 0x7f050000.
            // A value above Integer.MAX_VALUE throws NumberFormatException and ends the run.
            String id = "0x" + Integer.toHexString(Integer.parseInt(f.group(2)));
            // Ids are pinned whether or not res defines them. Each one also gets an ids.xml item,
            // so every public id entry has a definition.
            if (type.equals("id")) {
                ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                pub.append("  <public type=\"id\" name=\"").append(name).append("\" id=\"").append(id).append("\"/>\n");
            } else if (defined.containsKey(type + "/" + name)) {
                pub.append("  <public type=\"").append(type).append("\" name=\"").append(defined.get(type + "/" + name))
                        .append("\" id=\"").append(id).append("\"/>\n");
            }
        }
        Files.writeString(out.resolve("public.xml"), pub.append("</resources>\n"), StandardCharsets.UTF_8);
        Files.writeString(out.resolve("ids.xml"), ids.append("</resources>\n"), StandardCharsets.UTF_8);
    }

    private static void readValues(String xml, Map<String, String> defined) {
        Matcher m = VALUE.matcher(xml);
        while (m.find()) {
            Matcher n = NAME.matcher(m.group(2));
            if (!n.find()) {
                continue;
            }
            String tag = m.group(1);
            String type;
            // An item must carry a type attribute to count. A style's child item, which has a name
            // but no type, is skipped.
            if (tag.equals("item")) {
                Matcher t = TYPE.matcher(m.group(2));
                if (!t.find()) {
                    continue;
                }
                type = t.group(1);
            } else if (tag.endsWith("array")) {
                type = "array";
            } else {
                type = tag;
            }
            String name = n.group(1);
            // Dots become underscores to match R.java field names: style "Theme.App" is keyed
            // "style/Theme_App" and mapped back to "Theme.App".
            defined.put(type + "/" + name.replace('.', '_'), name);
        }
    }
}
