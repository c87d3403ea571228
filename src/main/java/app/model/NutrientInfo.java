package app.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One nutrient of an ingredient: its name, amount (as text, "-" when unknown), unit and DRI.
 */
public class NutrientInfo {
    private String name;
    private String value;
    private String unit;
    private String dri;

    public NutrientInfo(String name, String value, String unit, String dri) {
        this.name = name;
        this.value = value;
        this.unit = unit;
        this.dri = dri;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getDri() {
        return dri;
    }

    /**
     * Adds the nutrients of one more ingredient to a running total (NutrientValues sums a whole
     * recipe this way). Nutrients with the same name (ignoring case) have their values and DRIs
     * added; a nutrient found in only one list is kept as it is. Returns a new list of new
     * objects, so neither argument changes; either list may be null.
     */
    public static List<NutrientInfo> merge(List<NutrientInfo> total, List<NutrientInfo> more) {
        List<NutrientInfo> merged = new ArrayList<NutrientInfo>();
        if (total != null) {
            for (NutrientInfo nutrient : total) {
                if (nutrient != null) {
                    // Copies, so the summing below never writes into the caller's objects.
                    merged.add(new NutrientInfo(nutrient.name, nutrient.value, nutrient.unit, nutrient.dri));
                }
            }
        }
        if (more == null) {
            return merged;
        }
        for (NutrientInfo nutrient : more) {
            if (nutrient == null) {
                continue;
            }
            NutrientInfo same = null;
            // The first entry with a matching name wins. A nutrient with a null name never matches
            // and is added as its own entry. A repeat within more is summed into the entry the
            // first one added.
            for (NutrientInfo candidate : merged) {
                if (candidate.name != null && candidate.name.equalsIgnoreCase(nutrient.name)) {
                    same = candidate;
                    break;
                }
            }
            if (same == null) {
                merged.add(new NutrientInfo(nutrient.name, nutrient.value, nutrient.unit, nutrient.dri));
            } else {
                same.value = add(same.value, nutrient.value);
                same.dri = add(same.dri, nutrient.dri);
                // The running total's unit is kept; the other unit is used only when the total has
                // none. Units are not compared before values are summed.
                if (same.unit == null) {
                    same.unit = nutrient.unit;
                }
            }
        }
        return merged;
    }

    /**
     * Sums two amounts written as text. A trailing "%" (DRI) is kept. When only one side is a
     * number, that side is the result; when neither is, the first non-blank text is kept.
     */
    private static String add(String first, String second) {
        BigDecimal a = toNumber(first);
        BigDecimal b = toNumber(second);
        if (a == null && b == null) {
            // When neither side is a number, for example "-" and "-", the first is kept unless it
            // is null or blank.
            return first != null && first.trim().length() > 0 ? first : second;
        }
        if (a == null) {
            return second;
        }
        if (b == null) {
            return first;
        }
        // BigDecimal keeps decimal sums exact: "0.1" + "0.2" gives "0.3". Plain output after
        // stripping zeros: "1.50" + "2.50" gives "4", and "4" + "6" gives "10" rather than "1E+1".
        String sum = a.add(b).stripTrailingZeros().toPlainString();
        // Only the first amount's "%" counts: "10%" + "5" gives "15%", but "10" + "5%" gives "15".
        return first.trim().endsWith("%") ? sum + "%" : sum;
    }

    private static BigDecimal toNumber(String text) {
        if (text == null) {
            return null;
        }
        String number = text.trim();
        // The trailing "%" is removed before parsing, so "12 %" reads as 12. "-" and blank text
        // fail to parse and give null.
        if (number.endsWith("%")) {
            number = number.substring(0, number.length() - 1).trim();
        }
        try {
            return new BigDecimal(number);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
