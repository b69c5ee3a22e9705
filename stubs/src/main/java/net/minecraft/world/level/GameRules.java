// Stand-in for Minecraft's GameRules, written from the mod's own calls; not the real code.
package net.minecraft.world.level;

// Nothing sets a rule here, so each reads as its default.
public class GameRules {
    public static final Key<Boolean> RULE_KEEPINVENTORY = new Key<>("keepInventory", false);

    public boolean getBoolean(Key<Boolean> key) { return key.defaultValue; }

    public static final class Key<T> {
        private final String id;
        private final T defaultValue;

        Key(String id, T defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() { return id; }
    }
}
