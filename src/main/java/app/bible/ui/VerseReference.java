/*
 * Immutable value holding one passage: book, text, a reference string, chapter, start and end
 * verse, a colour int and a note. All are set once in the constructor and exposed through getters.
 * Chapter and verses are boxed Integers and may be null, while color is a primitive.
 */
package app.bible.ui;

public class VerseReference {
    private final String book, text, reference, note;
    private final Integer chapter, verse, endVerse;
    private final int color;

    /**
     * Argument order is book, text, reference, then chapter, verse, endVerse, color, and note last
     * after the int colour.
     */
    public VerseReference(String book, String text, String reference, Integer chapter, Integer verse, Integer endVerse , int color, String note) {
        this.book = book;
        this.text = text;
        this.chapter = chapter;
        this.verse = verse;
        this.endVerse = endVerse;
        this.reference = reference;
        this.color = color;
        this.note = note;
    }

    public Integer getVerse() {
        return verse;
    }

    public int getColor() {
        return color;
    }

    public String getReference() {
        return reference;
    }

    public Integer getChapter() {
        return chapter;
    }

    public String getText() {
        return text;
    }

    public String getNote() {
        return note;
    }

    public String getBook() {
        return book;
    }

    public Integer getEndVerse() {
        return endVerse;
    }
}
