package app.model;

import java.util.List;

/**
 * The detail of one recipe: its texts, ratings and ingredients. NutrientValues builds one with
 * only name, image and ingredients; the setters of the other values are for the loaders of a
 * recipe row (DbManager.getRecipeDetails, the recipe view model). RecipeDetailViewActivity reads
 * the servings, the cooking time and the method under the names getViewCount, getDescription and
 * getDetails (its Serving, Time and Method views).
 */
public class RecipeDetail {
    private String name;
    private String image;
    private List<Ingredient> ingredients;
    private String method;
    private String taste;
    private String cookingType;
    private String cookingTime;
    private int servings;
    private String rating;

    public RecipeDetail() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Same value as getImage().
     */
    public String getImageName() {
        return image;
    }

    public List<Ingredient> getIngredients() {
        return ingredients;
    }

    public void setIngredients(List<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    /** The cooking time in minutes. */
    public String getDescription() {
        // Returns the cooking time text; null until setCookingTime() is called.
        return cookingTime;
    }

    /** The preparation steps, one a line. */
    public String getDetails() {
        // Steps are stored with "~~" between them: "Boil~~Drain" becomes two lines. A null method
        // stays null.
        return method == null ? null : method.replace("~~", "\n");
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTaste() {
        return taste;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    public String getCookingType() {
        return cookingType;
    }

    public void setCookingType(String cookingType) {
        this.cookingType = cookingType;
    }

    public String getCookingTime() {
        return cookingTime;
    }

    public void setCookingTime(String cookingTime) {
        this.cookingTime = cookingTime;
    }

    public int getServings() {
        return servings;
    }

    public void setServings(int servings) {
        this.servings = servings;
    }

    /** May be null when the recipe has no rating; RecipeDetailViewActivity then shows 4 stars. */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /** The servings. */
    public int getViewCount() {
        // Same value as getServings(); 0 until setServings() is called.
        return servings;
    }
}
