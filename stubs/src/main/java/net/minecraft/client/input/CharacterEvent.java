// Stand-in for Minecraft's CharacterEvent: one typed character (code point) with modifier bits.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public CharacterEvent(char c) {
        this(c, 0);
    }

    public String codepointAsString() {
        return Character.toString(codepoint);
    }

    public boolean isAllowedChatCharacter() {
        return codepoint >= 32 && codepoint != 127 && codepoint != 167;
    }
}
