package galtatro.blancs.cmr.examen;

import java.util.ArrayList;

/** Seconds left on each galtatro card of the programme page, by the card's index on the page. */
public class Times {
    public static final Liste times_save1 = new Liste();
    public static final Liste times_save2 = new Liste();

    /** A list of Long that grows on set and reads 0 where nothing was set; the countdown threads write it. */
    public static class Liste extends ArrayList<Long> {
        @Override
        public synchronized Long set(int index, Long valeur) {
            while (size() <= index) add(0L);
            return super.set(index, valeur);
        }

        @Override
        public synchronized Long get(int index) {
            return index < size() ? super.get(index) : 0L;
        }

        @Override
        public synchronized String toString() {
            return super.toString();
        }
    }
}
