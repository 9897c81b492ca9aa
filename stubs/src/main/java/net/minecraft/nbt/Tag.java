// Stand-in for Minecraft 1.21.1's Tag: the NBT type ids this mod reads.
package net.minecraft.nbt;

public interface Tag {
    int TAG_COMPOUND = 10;
}
