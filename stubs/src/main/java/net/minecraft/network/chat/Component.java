// Stand-in for Minecraft 1.21.1's Component: plain text only.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    String getString();
}
