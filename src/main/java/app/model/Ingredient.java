package app.model;

import java.util.List;

/**
 * One ingredient of a recipe. quantity is the text as written ("2", "1/2", "1 1/2"); getMeasure()
 * gives it as a number for the nutrient queries.
 */
public class Ingredient {
    private int id;
    private String name;
    private String image;
    private String quantity;
    private String unit;
    private List<NutrientInfo> nutrients;
    private int recipeId;
    private int sequence;

    public Ingredient(int id, String name, String image, String quantity, String unit,
                      List<NutrientInfo> nutrients, int recipeId, int sequence) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.quantity = quantity;
        this.unit = unit;
        this.nutrients = nutrients;
        this.recipeId = recipeId;
        this.sequence = sequence;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * The quantity as a number: whole numbers, decimals and fractions, summed over the parts, so
     * "1 1/2" is 1.5. Text that is not a number (for example "a pinch") counts as 0.
     */
    public float getMeasure() {
        if (quantity == null) {
            return 0f;
        }
        float total = 0f;
        try {
            // Each whitespace-separated part is added: "1 1/2" is 1 + 0.5 = 1.5, and "3/4" is
            // 0.75. A blank quantity splits into one empty part, which is skipped, giving 0.
            for (String part : quantity.trim().split("\\s+")) {
                if (part.length() == 0) {
                    continue;
                }
                int slash = part.indexOf('/');
                // A part starting with '/' is not treated as a fraction; it is parsed whole,
                // fails, and makes the result 0.
                if (slash > 0) {
                    float denominator = Float.parseFloat(part.substring(slash + 1));
                    // A zero denominator voids the whole quantity, not just that part: "1 1/0"
                    // gives 0.
                    if (denominator == 0f) {
                        return 0f;
                    }
                    total += Float.parseFloat(part.substring(0, slash)) / denominator;
                } else {
                    total += Float.parseFloat(part);
                }
            }
        } catch (NumberFormatException e) {
            return 0f;
        }
        return total;
    }

    public String getUnit() {
        return unit;
    }

    public List<NutrientInfo> getNutrients() {
        return nutrients;
    }

    public void setNutrients(List<NutrientInfo> nutrients) {
        this.nutrients = nutrients;
    }
}
