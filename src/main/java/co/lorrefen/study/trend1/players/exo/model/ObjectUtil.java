package co.lorrefen.study.trend1.players.exo.model;

public class ObjectUtil {
    /**
     * True for a string that holds at least one character.
     */
    public static boolean notNull(String value) {
        return value != null && !value.isEmpty();
    }
}
