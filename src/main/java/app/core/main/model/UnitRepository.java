package app.core.main.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The measuring units offered for a recipe ingredient's quantity. The repository is one shared
 * instance holding the unit list; each unit in that list is an instance of its own with a name.
 * "as required" is the unit that recipe lists show in place of a quantity.
 */
public class UnitRepository {
    /**
     * getUnits returns the units in this order, "as required" first.
     */
    private static final String[] UNIT_NAMES = {
            "as required", "pinch", "dash", "tsp", "tbsp", "cup", "ml", "l", "g", "kg",
            "oz", "lb", "piece", "slice", "clove", "bunch", "handful", "can"
    };

    private static UnitRepository instance;

    private final String name;
    /**
     * Each unit's own list is empty; only the shared instance holds the full list, wrapped
     * unmodifiable so callers cannot change it.
     */
    private final List<UnitRepository> units;

    private UnitRepository(String name, List<UnitRepository> units) {
        this.name = name;
        this.units = units;
    }

    /**
     * Synchronized so concurrent first calls build one instance, which then lasts for the process.
     */
    public static synchronized UnitRepository getInstance(Context context) {
        if (instance == null) {
            List<UnitRepository> units = new ArrayList<UnitRepository>();
            for (String unitName : UNIT_NAMES) {
                units.add(new UnitRepository(unitName, Collections.<UnitRepository>emptyList()));
            }
            instance = new UnitRepository(null, Collections.unmodifiableList(units));
        }
        return instance;
    }

    /** The units, in the order they are offered. A single unit has none. */
    public Iterable<UnitRepository> getUnits() {
        return units;
    }

    /** The unit's name as typed into a quantity, e.g. "tbsp". Null for the repository itself. */
    public String getName() {
        return name;
    }
}
