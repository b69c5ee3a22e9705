// Stand-in for Minecraft's Language: a plain table read once from every assets/<namespace>/lang/en_us.json on the
// class path (the mod's, and the stand-ins' few vanilla texts), as the game's language is; not the real code.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Language {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    private Language() {
        try {
            for (URL url : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                String u = url.toString();
                Path assets = u.startsWith("jar:") ? FileSystems.newFileSystem(Path.of(new URI(u.substring(4, u.indexOf("!/")))))
                        .getPath("/assets") : Path.of(url.toURI());
                try (Stream<Path> dirs = Files.list(assets)) {
                    for (Path file : dirs.map(d -> d.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()
                                .forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the language files", e);
        }
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    // Fills %s, %d and %n$s in the key's entry with the arguments, as the game's translatable text does; callers check
    // has(key) first.
    public String format(String key, String[] args) {
        Matcher m = FORMAT.matcher(table.get(key));
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String arg = "%";
            if (!m.group(2).equals("%")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                arg = i < args.length ? args[i] : "";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(arg));
        }
        return m.appendTail(sb).toString();
    }
}
