package com.ibm.bbp.sdk.models.symptomBuilder;

import java.util.Locale;

import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.tptp.platform.models.symptom.SymptomEffect;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;
import org.eclipse.tptp.platform.models.symptom.recommendation.RecommendationPackage;

/**
 * This class abstracts the handling of recommendations that are accessed 
 * through an effect. The object is created by the effect that holds it.
 * Changes made to recommendations are immediately applied to the model object.
 * 
 */
public class Recommendation {
	
	/**
	 * Copyright message; not used at runtime.
	 */
	private static final String copyright = "(C) Copyright Example Corporation 2009.";
	
	private static final String CLAS = Recommendation.class.getCanonicalName();
	
	/**
	 * Name passed to CatalogUtils when the recommendation text gets its catalog key.
	 */
	private static final String RECOMMENDATION_KEY = "recommendation";
	
	private Effect	effect = null;
	private LocalizedMessage symptomRecommendation = null;
	private String recommendationText = null;

	
	/********************************************************************************************
	 *
	 * Constructor section
	 * 
	 ********************************************************************************************/
	
	public Recommendation(Effect effect, LocalizedMessage symptomRecommendation) {
		this.effect = effect;
		
		this.symptomRecommendation = symptomRecommendation;
		
		// Get the full text
		if(symptomRecommendation != null && symptomRecommendation.getMessage() != null) {
			// Keeps the message text after CatalogUtils.resolveXmlChars has processed it.
			this.recommendationText = CatalogUtils.resolveXmlChars(symptomRecommendation.getMessage());
		}
	}
	
	/**
	 * This constructor is called from effect to create a new recommendation
	 * 
	 * @param effect
	 * @param recommendationText
	 */
	public Recommendation(Effect effect, String recommendationText) {
		this.effect = effect;
		
		// The previous value is null, so a new key is created. The catalog is null when the effect
		// has no definition.
		this.recommendationText = CatalogUtils.createUpdateDeleteCatalogKey(getCatalog(), null, recommendationText, RECOMMENDATION_KEY);
		this.symptomRecommendation = CatalogUtils.createLocalizedMessage(this.recommendationText);
		
		// The field is already set. This call is what attaches the message to the effect's
		// SymptomEffect.
		this.setSymptomRecommendation(symptomRecommendation);
	}
	
	/********************************************************************************************
	 *
	 * Getter and setter section
	 * 
	 ********************************************************************************************/
	
	/**
	 * Convenience method to get the current catalog
	 * 
	 * @return Catalog that contains the current definition
	 */
	private Catalog getCatalog() {
		if(effect != null && effect.getDefinition() != null)
			return effect.getDefinition().getCatalog();
		else
			return null;
	}
	
	/**
	 * Getter for the effect that contains the recommendation 
	 */
	public Effect getEffect() {
		return effect;
	}
	
	/**
	 * Getter for the recommendationText, resolved against the current catalog.
	 * 
	 * @return full text of the recommendation, including links and buttons
	 */
	public String getRecommendationText() {
		// recommendationText holds the value returned by createUpdateDeleteCatalogKey, from which
		// getRecommendationKey extracts the key. It is resolved against the current catalog on
		// every call.
		return CatalogUtils.resolveCatalogString(getCatalog(), recommendationText);
	}
	
	/**
	 * Getter for the recommendations key.
	 * 
	 * @return catalog key of the recommendation text
	 */
	public String getRecommendationKey() {
		return CatalogUtils.getCatalogKey(this.recommendationText);
	}
	
	/**
	 * This method changes the recommendation. The symptom (model) to which it is 
	 * related is immediately updated with the changes. If the new recommendation
	 * text is null or empty, the original recommendation and its key, if any, will be removed
	 * from the catalog.
	 * 
	 * @param recommendationText full XML-text of the new recommendation
	 */
	public void setRecommendationText(String recommendationText) {
		// 1. Update or delete recommendation text from recommendation file
		this.recommendationText = CatalogUtils.createUpdateDeleteCatalogKey(getCatalog(), this.recommendationText, normalizeRecommendationText(recommendationText), RECOMMENDATION_KEY);
		
		
		// 2. Update the symptom effect recommendation
		if(this.recommendationText == null || this.recommendationText.trim().length() == 0) {
			// A null or blank result means the key was deleted, so the model recommendation is
			// removed from the effect as well.
			setSymptomRecommendation(null);
		} else {
			setSymptomRecommendation(CatalogUtils.createLocalizedMessage(this.recommendationText));
		}
	}

	/**
	 * Removes newline characters from the recommendation text and converts
	 * bullet to LI and UL lowercase
	 * @param recommendationText
	 * @return The method returns null if recommendationText is null.
	 */
	private String normalizeRecommendationText(String recommendationText) {
		if(recommendationText == null)
			return null;
		// Trimming first turns whitespace-only input into "", which is returned unchanged and
		// treated downstream as a deletion.
		recommendationText = recommendationText.trim();
		if(recommendationText.length() == 0)
			return recommendationText;
		// Only CRLF pairs are removed; a lone "\n" or "\r" stays. For example, "a\r\nb" becomes
		// "ab".
		recommendationText = recommendationText.replaceAll("\r\n", "");
		
		/*
		 * Replaces all combinations of upper and lower case bullets with lowercase bullets
		 */
		if(recommendationText.contains("<")) {
			// The lowercase copy is computed once. Each replacement writes a target of the same
			// length as its match, so the copy stays index-aligned for the later calls. For
			// example, "<LI CLASS='LI-STYLE'>" becomes "<li class='li-style'>".
			String tolower = recommendationText.toLowerCase(Locale.ENGLISH);
			recommendationText = replaceAll(tolower, recommendationText, "<ul class='li-style'>");
			recommendationText = replaceAll(tolower, recommendationText, "</ul>");
			recommendationText = replaceAll(tolower, recommendationText, "<li class='li-style'>");
			recommendationText = replaceAll(tolower, recommendationText, "</li>");
		}
		
		return recommendationText;
	}
	
	/**
	 * Replaces all occurrences of the target string in originalString with the
	 * target pattern, using lowercasedString to match the pattern. 
	 * Assumes that lowercasedString is the original string converted to the same case as
	 * the target string.
	 * Does not alter the case of the characters in originalString
	 * that didn't match the pattern
	 * 
	 * return originalString if any of the strings are null or are of unequal size
	 * @param lowercasedString
	 * @param originalString
	 * @param target
	 */
	private String replaceAll(String lowercasedString,
			String originalString, String target) {
		if(lowercasedString == null || originalString == null || target == null)
			return originalString;
		
		// If lowercasing changed the length, indices would not line up, so the text is returned
		// untouched.
		if(lowercasedString.length() != originalString.length())
			return originalString;
		
		if(!lowercasedString.contains(target))
			return originalString;
			
		int indx = 0;
		int previous = -1;
		int targetSize = target.length();
		StringBuilder builder = new StringBuilder(originalString);
		// Searching resumes after each match, so overlapping matches are not replaced. Text
		// outside the matches keeps its original case.
		while((previous = lowercasedString.indexOf(target, indx)) >= 0) {
			indx = previous + targetSize;
			builder.replace(previous, indx, target);
		}
		return builder.toString();
	}
	
	/**
	 * This method gets the recommendation held by the recommendation object. In most
	 * cases it is NOT necessary to use this method and getRecommendationText is adequate.
	 * 
	 * @return returns the LocalizedMessage object corresponding to the recommendation, if any, otherwise null
	 */
	public LocalizedMessage getSymptomRecommendation(){
		return this.symptomRecommendation;
	}
	
	/**
	 * Also replaces the model recommendation on the SymptomEffect. A non-null message overwrites
	 * recommendationText with its resolved text, while null leaves the text unchanged.
	 */
	private void setSymptomRecommendation(LocalizedMessage symptomRecommendation){
		this.symptomRecommendation = symptomRecommendation;
		
		// Add recommendation to effect
		if(effect != null && effect.getSymptomEffect() != null)
			setRecomendationForSymptomEffect(effect.getSymptomEffect(), symptomRecommendation);
		
		// Get the full text
		if(symptomRecommendation != null && symptomRecommendation.getMessage() != null) {
			this.recommendationText = CatalogUtils.resolveXmlChars(symptomRecommendation.getMessage());
		}
	}
	
	
	/********************************************************************************************
	 *
	 * Helper method section
	 * 
	 ********************************************************************************************/

	/**
	 * This method gets the symptom recommendation from a symptom effect
	 * 
	 * @param symptomEffect the effect to read the recommendation from
	 * @return the recommendation of the effect, or null if there is none
	 */
	public static LocalizedMessage getRecommendationFromSymptomEffect(SymptomEffect symptomEffect) {
		if(symptomEffect == null)
			return null;
		
		FeatureMap featureMap = symptomEffect.getAny();
		LocalizedMessage localizedMessage = (LocalizedMessage)
			featureMap.get(RecommendationPackage.Literals.DOCUMENT_ROOT__RECOMMENDATION, true);
		return localizedMessage;
	}

	/**
	 * This method removes the symptom recommendation from a symptom effect
	 * 
	 * @param symptomEffect the effect to be updated with the recommendation
	 */
	private void removeRecommendationFromSymptomEffect(SymptomEffect symptomEffect) {
		if(symptomEffect == null)
			return;
		
		FeatureMap featureMap = symptomEffect.getAny();
		featureMap.unset(RecommendationPackage.Literals.DOCUMENT_ROOT__RECOMMENDATION);
	}
	
	/**
	 * This method sets a new symptom recommendation to a symptom effect
	 * 
	 * @param symptomEffect the effect to be updated with the recommendation
	 * @param symptomRecommendation the recommendation to set, or null to remove
	 */
	private void setRecomendationForSymptomEffect(SymptomEffect symptomEffect, LocalizedMessage symptomRecommendation) {
		if(symptomEffect == null)
			return;
		
		// Remove recommendation if already there
		removeRecommendationFromSymptomEffect(symptomEffect);
		
		// Exit if we are just removing a recommendation
		if(symptomRecommendation == null)
			return;
		
		// Set new recommendation
		FeatureMap featureMap = symptomEffect.getAny();
		featureMap.add(RecommendationPackage.Literals.DOCUMENT_ROOT__RECOMMENDATION, symptomRecommendation);
	}
}
