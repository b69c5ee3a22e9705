// Stand-in for Minecraft's MutableComponent, written from the mod's own calls; not the real code.
package net.minecraft.network.chat;

public class MutableComponent implements net.minecraft.network.chat.Component {
}
