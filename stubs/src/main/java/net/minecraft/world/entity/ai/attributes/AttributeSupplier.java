// Stand-in for Minecraft 1.21.1's AttributeSupplier: no attributes are modelled.
package net.minecraft.world.entity.ai.attributes;

public final class AttributeSupplier {
    private AttributeSupplier() {
    }

    public static final class Builder {
        public AttributeSupplier build() {
            return new AttributeSupplier();
        }
    }
}
