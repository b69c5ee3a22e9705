// Stand-in for Create's DeployerApplicationRecipe, written from the mod's own calls; not the real code.
package com.simibubi.create.content.kinetics.deployer;

public class DeployerApplicationRecipe extends com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe {
}
