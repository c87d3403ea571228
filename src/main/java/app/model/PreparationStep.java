package app.model;

/**
 * One step of a recipe's preparation, as entered on the recipe contribution form.
 */
public class PreparationStep {
    private String description;
    private String image;

    /**
     * Both values are stored as given, with no trimming or null check.
     */
    public PreparationStep(String description, String image) {
        this.description = description;
        this.image = image;
    }

    public String getDescription() {
        return description;
    }
}
