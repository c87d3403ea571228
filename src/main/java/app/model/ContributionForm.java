package app.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user contribution (a new place, person, animal, movie, word or recipe) as it is written to
 * Firestore by AppHelper.saveContribution. Every value has one key in the map; the keys are the
 * snake_case column names of the contributed table (the form's labels, e.g. "Real Name" is
 * stored as "real_name"). Values that were never set, or set to null, are left out of the map.
 * Where the contribution screens name one value differently, the other names are one-line
 * aliases onto the same key.
 */
public class ContributionForm {
    /**
     * A LinkedHashMap keeps values in the order they were first set, both in toMap and in the
     * offline JSON. Setting a key again keeps its place; clearing it and setting it later moves it
     * to the end.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    /** New entries have no row id yet; the offline store uses 0 as well. */
    private int entityId;

    public ContributionForm() {
    }

    /**
     * Null removes the key, so clearing a value leaves no field at all instead of a null field.
     */
    private void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /** A copy of the set values, ready for DocumentReference.set. */
    public Map<String, Object> toMap() {
        // A copy, so setters called later do not change a map already handed on. The value objects
        // themselves are shared.
        return new LinkedHashMap<String, Object>(values);
    }

    public String getEntityName() {
        // name is only written through String setters, so this cast holds; null when no name was
        // set.
        return (String) values.get("name");
    }

    public int getEntityId() {
        return entityId;
    }

    /**
     * The content kept offline (firebase_contribution.post_details): the values as a JSON object, a
     * list joined with "%", which AppHelper.savePendingContribution splits again.
     */
    public String getUserEmail() {
        // A list value becomes one "%"-joined string: ["egg|2|pcs", "milk|200|ml"] gives
        // "egg|2|pcs%milk|200|ml". Other values go in unchanged, so servings stays a number. A
        // JSONException is logged, and the object built so far is returned.
        JSONObject content = new JSONObject();
        try {
            for (Map.Entry<String, Object> value : values.entrySet()) {
                content.put(value.getKey(), value.getValue() instanceof List
                        ? TextUtils.join("%", (List<?>) value.getValue()) : value.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /** The local path of the photo (kept offline as imagePath). */
    public String getFieldName() {
        // Same key as setImagePath and setUploadFilePath. photo_path is a separate key and is
        // never returned here.
        return (String) values.get("image_path");
    }

    /** The local path of the recording (kept offline as audioPath). */
    public String getFieldValue() {
        // Null when no recording was set.
        return (String) values.get("audio_path");
    }

    // Record data shared by all contribution screens

    public void setTableName(String tableName) {
        // All setters below share one rule: setting a key again overwrites it, and null removes
        // it.
        put("table_name", tableName);
    }

    public void setAppName(String appName) {
        put("app_name", appName);
    }

    public void setAppId(String appId) {
        put("app_id", appId);
    }

    public void setCategory(String category) {
        put("category", category);
    }

    public void setContributorName(String contributorName) {
        put("contributor_name", contributorName);
    }

    /** The name of the contributed entry. */
    public void setName(String name) {
        put("name", name);
    }

    /**
     * Word, recipe and entry names share the key "name", so whichever of these setters runs last
     * wins.
     */
    public void setWord(String word) {
        setName(word);
    }

    public void setRecipeName(String recipeName) {
        setName(recipeName);
    }

    /** When the form was opened, as "yyyy-MM-dd HH:mm:ss". */
    public void setCreatedDate(String createdDate) {
        put("created_date", createdDate);
    }

    /**
     * Every date alias writes created_date; the last call wins.
     */
    public void setCreatedAt(String createdAt) {
        setCreatedDate(createdAt);
    }

    public void setTimestamp(String timestamp) {
        setCreatedDate(timestamp);
    }

    /** The app name on a test build (the "remote"/"primary" app). */
    public void setTestAppName(String testAppName) {
        put("test_app_name", testAppName);
    }

    /**
     * Remote and primary both mean the test build's name, under test_app_name.
     */
    public void setRemoteAppName(String remoteAppName) {
        setTestAppName(remoteAppName);
    }

    public void setPrimaryAppName(String primaryAppName) {
        setTestAppName(primaryAppName);
    }

    /** The app name on a live build (the "local"/"secondary" app). */
    public void setLiveAppName(String liveAppName) {
        put("live_app_name", liveAppName);
    }

    public void setLocalAppName(String localAppName) {
        // Local and secondary both mean the live build's name, under live_app_name.
        setLiveAppName(localAppName);
    }

    public void setSecondaryAppName(String secondaryAppName) {
        setLiveAppName(secondaryAppName);
    }

    // Attached media

    /** The name the photo is uploaded under (no extension). */
    public void setPhotoName(String photoName) {
        put("photo_name", photoName);
    }

    public void setPhotoFileName(String photoFileName) {
        setPhotoName(photoFileName);
    }

    public void setImageName(String imageName) {
        setPhotoName(imageName);
    }

    /** The local path of the photo to upload. */
    public void setImagePath(String imagePath) {
        put("image_path", imagePath);
    }

    public void setUploadFilePath(String uploadFilePath) {
        setImagePath(uploadFilePath);
    }

    /**
     * Kept under its own key: the place screen stores the uploaded photo's relative name here,
     * the language screen the photo's local path.
     */
    public void setPhotoPath(String photoPath) {
        // Unlike setUploadFilePath, this is not an alias of image_path. Both keys can be present
        // at once with different values.
        put("photo_path", photoPath);
    }

    /** The name the audio recording is uploaded under (no extension). */
    public void setAudioFileName(String audioFileName) {
        // Stored as "audio_name", not "audio_file_name". Changing the key changes the field name
        // in stored documents.
        put("audio_name", audioFileName);
    }

    /** The local path of the audio recording. */
    public void setAudioPath(String audioPath) {
        put("audio_path", audioPath);
    }

    // Words

    public void setPhonetic(String phonetic) {
        put("phonetic", phonetic);
    }

    // Recipes

    public void setServings(int servings) {
        // Kept as a number, unlike the other fields, which are text.
        put("servings", servings);
    }

    public void setCookingTime(String cookingTime) {
        put("cooking_time", cookingTime);
    }

    /** Each entry is "name|quantity|unit". */
    public void setIngredients(List<String> ingredients) {
        // The caller's list is copied, so changes made to it afterwards do not reach the form.
        // Null removes the key.
        put("ingredients", ingredients == null ? null : new ArrayList<String>(ingredients));
    }

    /** The steps joined with "|". */
    public void setPreparationSteps(String preparationSteps) {
        put("preparation_steps", preparationSteps);
    }

    // Places

    public void setCity(String city) {
        put("city", city);
    }

    public void setCountry(String country) {
        put("country", country);
    }

    /** The picked map position as "lat,long" text. */
    public void setLatLong(String latLong) {
        // Stored as the text given, without being parsed into numbers.
        put("lat_long", latLong);
    }

    public void setPhoneNumber(String phoneNumber) {
        put("phone_number", phoneNumber);
    }

    public void setEmailAddress(String emailAddress) {
        put("email_address", emailAddress);
    }

    public void setAddress(String address) {
        put("address", address);
    }

    public void setWhyToGo(String whyToGo) {
        put("why_to_go", whyToGo);
    }

    public void setWhenToGo(String whenToGo) {
        put("when_to_go", whenToGo);
    }

    public void setHowToGo(String howToGo) {
        put("how_to_go", howToGo);
    }

    public void setAlsoKnownAs(String alsoKnownAs) {
        put("also_known_as", alsoKnownAs);
    }

    public void setEntryTime(String entryTime) {
        put("entry_time", entryTime);
    }

    public void setWonderFlag(String wonderFlag) {
        put("wonder_flag", wonderFlag);
    }

    public void setIndustry(String industry) {
        put("industry", industry);
    }

    public void setFounder(String founder) {
        put("founder", founder);
    }

    public void setFoundingYear(String foundingYear) {
        put("founding_year", foundingYear);
    }

    public void setHeadquarter(String headquarter) {
        put("headquarter", headquarter);
    }

    public void setCapacity(String capacity) {
        put("capacity", capacity);
    }

    // Columns shared by several tables

    public void setDescription(String description) {
        put("description", description);
    }

    public void setType(String type) {
        put("type", type);
    }

    public void setFacebookAccount(String facebookAccount) {
        put("facebook_account", facebookAccount);
    }

    public void setTwitterAccount(String twitterAccount) {
        put("twitter_account", twitterAccount);
    }

    public void setWebsite(String website) {
        put("website", website);
    }

    public void setNote(String note) {
        put("note", note);
    }

    // People

    public void setGender(String gender) {
        put("gender", gender);
    }

    public void setAwards(String awards) {
        put("awards", awards);
    }

    public void setAchievement(String achievement) {
        put("achievement", achievement);
    }

    public void setRealName(String realName) {
        put("real_name", realName);
    }

    public void setBornOn(String bornOn) {
        put("born_on", bornOn);
    }

    public void setActive(String active) {
        put("active", active);
    }

    public void setDebut(String debut) {
        put("debut", debut);
    }

    public void setSpouse(String spouse) {
        put("spouse", spouse);
    }

    // Flora and animals

    public void setLowerClassification(String lowerClassification) {
        put("lower_classification", lowerClassification);
    }

    public void setGroupName(String groupName) {
        put("group_name", groupName);
    }

    public void setGenus(String genus) {
        put("genus", genus);
    }

    public void setSpecies(String species) {
        put("species", species);
    }

    public void setCountries(String countries) {
        put("countries", countries);
    }

    public void setScientificName(String scientificName) {
        put("scientific_name", scientificName);
    }

    public void setKingdom(String kingdom) {
        put("kingdom", kingdom);
    }

    public void setFoundIn(String foundIn) {
        put("found_in", foundIn);
    }

    public void setZoo(String zoo) {
        put("zoo", zoo);
    }

    public void setBaby(String baby) {
        put("baby", baby);
    }

    public void setFemale(String female) {
        put("female", female);
    }

    public void setMale(String male) {
        put("male", male);
    }

    public void setAdultWeight(String adultWeight) {
        put("adult_weight", adultWeight);
    }

    public void setMaximumLongevity(String maximumLongevity) {
        put("maximum_longevity", maximumLongevity);
    }

    public void setFemaleMaturity(String femaleMaturity) {
        put("female_maturity", femaleMaturity);
    }

    public void setMaleMaturity(String maleMaturity) {
        put("male_maturity", maleMaturity);
    }

    public void setGestation(String gestation) {
        put("gestation", gestation);
    }

    public void setWeaning(String weaning) {
        put("weaning", weaning);
    }

    public void setLitterSize(String litterSize) {
        put("litter_size", litterSize);
    }

    public void setLittersPerYear(String littersPerYear) {
        put("litters_per_year", littersPerYear);
    }

    public void setIntervalBetweenLitters(String intervalBetweenLitters) {
        put("interval_between_litters", intervalBetweenLitters);
    }

    public void setWeightAtBirth(String weightAtBirth) {
        put("weight_at_birth", weightAtBirth);
    }

    public void setTemperature(String temperature) {
        put("temperature", temperature);
    }

    public void setHabitats(String habitats) {
        put("habitats", habitats);
    }

    /** The "class" column (the word is reserved in Java). */
    public void setAnimalClass(String animalClass) {
        // The stored key is the plain column name "class".
        put("class", animalClass);
    }

    public void setBasalMetabolicRate(String basalMetabolicRate) {
        put("basal_metabolic_rate", basalMetabolicRate);
    }

    public void setMortalityRateDoublingTime(String mortalityRateDoublingTime) {
        put("mortality_rate_doubling_time", mortalityRateDoublingTime);
    }

    public void setRiskCategory(String riskCategory) {
        put("risk_category", riskCategory);
    }

    public void setOrder(String order) {
        put("order", order);
    }

    public void setFamily(String family) {
        put("family", family);
    }

    public void setSubFamily(String subFamily) {
        put("sub_family", subFamily);
    }

    public void setTribe(String tribe) {
        put("tribe", tribe);
    }

    public void setSubTribe(String subTribe) {
        put("sub_tribe", subTribe);
    }

    public void setClade(String clade) {
        put("clade", clade);
    }

    public void setGroup(String group) {
        put("group", group);
    }

    public void setEndangered(String endangered) {
        put("endangered", endangered);
    }

    public void setOtherNames(String otherNames) {
        put("other_names", otherNames);
    }

    // Movies

    public void setMovieType(String movieType) {
        put("movie_type", movieType);
    }

    public void setDirectedBy(String directedBy) {
        put("directed_by", directedBy);
    }

    public void setProducer(String producer) {
        put("producer", producer);
    }

    public void setMovieLanguage(String movieLanguage) {
        put("movie_language", movieLanguage);
    }

    public void setProductionCompany(String productionCompany) {
        put("production_company", productionCompany);
    }

    public void setMoviePlot(String moviePlot) {
        put("movie_plot", moviePlot);
    }

    public void setReleasedOn(String releasedOn) {
        put("released_on", releasedOn);
    }

    public void setStarring(String starring) {
        put("starring", starring);
    }

    public void setCinematographer(String cinematographer) {
        put("cinematographer", cinematographer);
    }

    public void setEditor(String editor) {
        put("editor", editor);
    }

    public void setBasedOn(String basedOn) {
        put("based_on", basedOn);
    }

    public void setRunningTime(String runningTime) {
        put("running_time", runningTime);
    }

    public void setBoxOffice(String boxOffice) {
        put("box_office", boxOffice);
    }

    public void setBudget(String budget) {
        put("budget", budget);
    }

    public void setWriter(String writer) {
        put("writer", writer);
    }

    public void setScreenPlay(String screenPlay) {
        put("screen_play", screenPlay);
    }

    public void setMusicPlay(String musicPlay) {
        put("music_play", musicPlay);
    }

    public void setNarrator(String narrator) {
        put("narrator", narrator);
    }

    public void setReleasedIn(String releasedIn) {
        put("released_in", releasedIn);
    }

    public void setDistributor(String distributor) {
        put("distributor", distributor);
    }

    public void setRating(String rating) {
        put("rating", rating);
    }

    public void setAsin(String asin) {
        put("asin", asin);
    }
}
