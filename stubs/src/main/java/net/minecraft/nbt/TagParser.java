// Stand-in for Minecraft's TagParser, written from the mod's own calls; not the real code.
// Reads the SNBT text that CompoundTag.toString() writes.
package net.minecraft.nbt;

public class TagParser {
    private final String s;
    private int i;

    private TagParser(String s) {
        this.s = s;
    }

    /**
     * Bad input throws IllegalArgumentException here, while Minecraft's TagParser throws a
     * CommandSyntaxException.
     */
    public static CompoundTag parseTag(String text) {
        TagParser p = new TagParser(text);
        Tag t = p.value();
        p.skip();
        if (!(t instanceof CompoundTag c) || p.i != text.length()) throw p.error("Expected one compound");
        return c;
    }

    private IllegalArgumentException error(String msg) {
        return new IllegalArgumentException(msg + " at " + i + ": " + s);
    }

    private void skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private boolean eat(char c) {
        skip();
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!eat(c)) throw error("Expected '" + c + "'");
    }

    private String string() {
        skip();
        if (i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
            char q = s.charAt(i++);
            StringBuilder sb = new StringBuilder();
            while (i < s.length() && s.charAt(i) != q) {
                char c = s.charAt(i++);
                sb.append(c == '\\' && i < s.length() ? s.charAt(i++) : c);
            }
            expect(q);
            return sb.toString();
        }
        int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "._+-".indexOf(s.charAt(i)) >= 0)) i++;
        if (start == i) throw error("Expected a value");
        return s.substring(start, i);
    }

    private Tag value() {
        skip();
        if (eat('{')) {
            CompoundTag c = new CompoundTag();
            if (eat('}')) return c;
            do {
                String key = string();
                expect(':');
                c.put(key, value());
            } while (eat(','));
            expect('}');
            return c;
        }
        if (eat('[')) {
            skip();
            if (i + 1 < s.length() && s.charAt(i + 1) == ';' && "BIL".indexOf(s.charAt(i)) >= 0) return array();
            ListTag l = new ListTag();
            if (eat(']')) return l;
            // Elements of mixed types are accepted here, since ListTag.add does not check types;
            // Minecraft's parser rejects a list whose elements differ in type.
            do l.add(value()); while (eat(','));
            expect(']');
            return l;
        }
        boolean quoted = s.charAt(i) == '"' || s.charAt(i) == '\'';
        String v = string();
        return quoted ? StringTag.valueOf(v) : scalar(v);
    }

    private Tag array() {
        char type = s.charAt(i);
        i += 2;
        java.util.List<Number> nums = new java.util.ArrayList<>();
        if (!eat(']')) {
            do nums.add(((PrimitiveTag) scalar(string())).number()); while (eat(','));
            expect(']');
        }
        int n = nums.size();
        return switch (type) {
            case 'B' -> { byte[] a = new byte[n]; for (int k = 0; k < n; k++) a[k] = nums.get(k).byteValue(); yield new PrimitiveTag(Tag.TAG_BYTE_ARRAY, a); }
            case 'I' -> new PrimitiveTag(Tag.TAG_INT_ARRAY, nums.stream().mapToInt(Number::intValue).toArray());
            default -> new PrimitiveTag(Tag.TAG_LONG_ARRAY, nums.stream().mapToLong(Number::longValue).toArray());
        };
    }

    /**
     * There is no case for the short suffix 's', so "1s" fails Integer.parseInt and becomes the
     * string tag "1s"; Minecraft parses it as a short.
     */
    private Tag scalar(String v) {
        try {
            char last = Character.toLowerCase(v.charAt(v.length() - 1));
            String body = v.substring(0, v.length() - 1);
            switch (last) {
                case 'b': return new PrimitiveTag(Tag.TAG_BYTE, Byte.parseByte(body));
                case 'l': return new PrimitiveTag(Tag.TAG_LONG, Long.parseLong(body));
                case 'f': return new PrimitiveTag(Tag.TAG_FLOAT, Float.parseFloat(body));
                case 'd': return new PrimitiveTag(Tag.TAG_DOUBLE, Double.parseDouble(body));
                default:
            }
            if (v.equals("true") || v.equals("false")) return new PrimitiveTag(Tag.TAG_BYTE, (byte) (v.equals("true") ? 1 : 0));
            if (v.contains(".")) return new PrimitiveTag(Tag.TAG_DOUBLE, Double.parseDouble(v));
            return new PrimitiveTag(Tag.TAG_INT, Integer.parseInt(v));
        } catch (NumberFormatException e) {
            return StringTag.valueOf(v);
        }
    }
}
