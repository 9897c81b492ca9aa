// Stand-in for FML's ModContainer: one loaded mod. Its configs stay in memory, so none is kept here.
package net.neoforged.fml;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec) {
    }
}
