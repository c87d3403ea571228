package app.model;

/**
 * One ld_word row: the word in the user's base language, and its rendering, phonetic form and
 * audio file in the target language (the parts of the french column). Also used for a bare
 * language name (DataProvider.getWordLanguages), which is then the word itself.
 */
public class Word {
    private int id;
    private String word;
    private String rendering;
    private String phonetic;
    private String audioPath;
    private boolean free;
    private String image;
    private boolean favourite;

    public Word(int setId, String translation, String content, String transliteration,
                String romanizedHint, int isSample, String image, boolean isFavorite) {
        // Arguments go to fields by position: translation to word, content to rendering,
        // transliteration to phonetic, romanizedHint to audioPath.
        this.id = setId;
        this.word = translation;
        this.rendering = content;
        this.phonetic = transliteration;
        this.audioPath = romanizedHint;
        // Only 1 marks the word free; any other value gives false.
        this.free = isSample == 1;
        this.image = image;
        this.favourite = isFavorite;
    }

    /**
     * For a bare language name: id is 0, free and favourite are false, and the other texts are
     * null.
     */
    public Word(String name) {
        this.word = name;
    }

    public int getId() {
        return id;
    }

    /**
     * Same value as getWord().
     */
    public String getName() {
        return word;
    }

    public String getWord() {
        return word;
    }

    public String getRendering() {
        return rendering;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getImageName() {
        return image;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
