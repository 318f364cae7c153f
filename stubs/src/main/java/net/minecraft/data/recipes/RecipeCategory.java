// Stand-in for Minecraft's RecipeCategory: the recipe book category of a generated recipe.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    MISC("misc");

    private final String folderName;

    RecipeCategory(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }
}
