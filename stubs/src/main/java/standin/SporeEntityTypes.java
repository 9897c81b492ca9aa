// Stand-in for the other mod's entity types: plain Mob types under the "spore" namespace, put in
// the stand-in registry. Ids only; none of that mod's behaviour is modelled.
package standin;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;

public final class SporeEntityTypes {
    /** The guards and the mind body this mod uses, the id aliases' targets, and some catalog units. */
    public static final List<String> IDS = List.of(
            "proto", "vanguard", "knight", "scamper", "verfall", "kraken", "stahl", "sieger", "howitzer",
            "inf_husk", "griefer", "bairn", "scent", "mound");
    private static boolean registered;

    private SporeEntityTypes() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        for (String id : IDS) {
            Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("spore", id),
                    EntityType.Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.8F).build(id));
        }
    }
}
