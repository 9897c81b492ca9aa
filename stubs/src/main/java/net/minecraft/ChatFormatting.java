// Stand-in for Minecraft 1.21.1's ChatFormatting: only the constants this mod uses.
package net.minecraft;

public enum ChatFormatting {
    GREEN, YELLOW, GRAY, DARK_RED, BOLD
}
