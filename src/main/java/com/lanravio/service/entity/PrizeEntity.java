/*
 * Immutable text for one board cell; with the centre at 4, the wheel's eight prizes fit the other
 * cells, 0-3 and 5-8.
 */
package com.lanravio.service.entity;

/** A prize text on a cell of the lottery board (cells 0-8 row by row, 4 is the centre). */
public class PrizeEntity {
    private final int position;
    private final String text;

    public PrizeEntity(int position, String text) {
        this.position = position;
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
