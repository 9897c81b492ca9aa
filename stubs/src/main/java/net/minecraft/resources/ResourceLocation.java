// Stand-in for Minecraft 1.21.1's ResourceLocation: "namespace:path" with the vanilla character rules.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    /** Null for an invalid location; no namespace means "minecraft". */
    public static ResourceLocation tryParse(String location) {
        int colon = location.indexOf(':');
        try {
            // A leading colon, as in ":stone", gives null here because the empty namespace fails
            // the check; Minecraft's tryParse reads it as "minecraft".
            return colon < 0
                    ? fromNamespaceAndPath("minecraft", location)
                    : fromNamespaceAndPath(location.substring(0, colon), location.substring(colon + 1));
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation rl && rl.namespace.equals(namespace) && rl.path.equals(path);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
