// Stand-in for Jade's IPluginConfig, written from the mod's own calls; not the real code.
package snownee.jade.api.config;

public interface IPluginConfig {
}
