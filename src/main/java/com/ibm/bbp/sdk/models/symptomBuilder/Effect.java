package com.ibm.bbp.sdk.models.symptomBuilder;

import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.logging.core.Guid;
import org.eclipse.tptp.platform.models.symptom.SymptomCatalog;
import org.eclipse.tptp.platform.models.symptom.SymptomDefinition;
import org.eclipse.tptp.platform.models.symptom.SymptomEffect;
import org.eclipse.tptp.platform.models.symptom.SymptomFactory;
import org.eclipse.tptp.platform.models.symptom.action.Action;
import org.eclipse.tptp.platform.models.symptom.action.ActionPackage;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/**
 * Wraps one SymptomEffect of a Definition together with either a Recommendation or an
 * ActionDirective. A model Action found on the effect becomes an ActionDirective only when first
 * requested.
 */
public class Effect {
	
	/**
	 * Copyright message; not used at runtime.
	 */
	private static final String copyright = "(C) Copyright Example Corporation 2009.";
	
	private static final String CLAS = Effect.class.getCanonicalName();
	
	private Definition definition = null;
	private SymptomEffect symptomEffect = null;
	
	private Recommendation recommendation = null;
	private ActionDirective actionDirective = null;
	
	/*
	 * The directive and recommendation may have direct object references to the
	 * model if the model exists, or may not if the model does not exist.
	 * Note that for Action Directives, existence depends on the actionDirective 
	 * object and not the actionDirectiveName. 
	 */
	private Action action = null;
	
	/********************************************************************************************
	 *
	 * Constructor section
	 * 
	 ********************************************************************************************/
	
	/**
	 * This constructor is used to create an Effect around an existing symptom effect,
	 * picking up its recommendation and action, if any.
	 */
	public Effect(Definition definition, SymptomEffect effect) {
		super();
		this.definition = definition;
		this.symptomEffect = effect;
		
		LocalizedMessage recommendationMessage = Recommendation.getRecommendationFromSymptomEffect(symptomEffect);
		if(recommendationMessage != null) {
			recommendation = new Recommendation(this, recommendationMessage);
		}
		// Unlike the other constructors, this one requires a non-null effect. The action is read
		// from the effect's any-content feature map.
		Object object = effect.getAny().get(ActionPackage.Literals.DOCUMENT_ROOT__ACTION, true);
		action = (Action)object;
		
	}
	
	/**
	 * This method is used to intialize an effect that includes a recommendation.
	 * 
	 * @param definition
	 * @param recommendationText
	 */
	public Effect(Definition definition, String recommendationText) {
		super();
		
		this.definition = definition;
		
		// With a null definition no SymptomEffect is created and the text is dropped, so
		// isComplete returns false.
		if(definition != null) {
			this.symptomEffect = createSymptomEffect(definition);
			
			if(recommendationText != null) {
				this.recommendation = new Recommendation(this, recommendationText);
			}
		}
	}
	
	/**
	 * This method is used to initialize an effect that contains an
	 * ActionDirective.
	 * 
	 * @param definition
	 * @param actionDirectiveText
	 * @param actionDirectiveLocale 
	 */
	public Effect(Definition definition, String actionDirectiveText, String actionDirectiveLocale) {
		super();
		
		this.definition = definition;
		
		if(definition != null) {
			this.symptomEffect = createSymptomEffect(definition);
			
			if(actionDirectiveText != null) {
				this.actionDirective = new ActionDirective(this, actionDirectiveText, actionDirectiveLocale);
			}
		}
	}
	
	public void removeEffectFromCatalog() {
		if(getActionDirective() != null) {
			actionDirective.deleteActionXMLFile();
		}
		
		// This must run before definition is cleared below. Recommendation finds its catalog
		// through this effect's definition, and null text deletes the catalog key.
		if(recommendation != null) {
			recommendation.setRecommendationText(null);
		}
		
		// The effect is removed from both the catalog's effect list and the symptom definition's
		// effect list, so neither keeps a dangling reference.
		if(definition != null) {
			// Remove the effect reference from the catalog 
			if(symptomEffect != null) {
				// Remove from catalog
				SymptomCatalog symptomCatalog = definition.getSymptomCatalog();
				if(symptomCatalog != null) {
					EList symptomEffects = symptomCatalog.getSymptomEffect();
					CatalogUtils.updateEListElement(symptomEffects, symptomEffect, null, false);
				}
				
				// Remove from definition (Symptom Definition in catalog)
				SymptomDefinition symptomDefinition = definition.getSymptomDefinition();
				if(symptomDefinition != null) {
					EList effects = symptomDefinition.getEffect();
					CatalogUtils.updateEListElement(effects, symptomEffect, null, false);
				}
			}
			
			definition = null;
		}
		
		symptomEffect = null;
		actionDirective = null;
		recommendation = null;
	}

	/********************************************************************************************
	 *
	 * Getter and setter section
	 * 
	 ********************************************************************************************/

	/**
	 * Adds the effect to the new catalog and contains it in the new definition; its
	 * recommendation gets recommendationText (read against the catalog it came from) under a new
	 * key of the new catalog.
	 */
	public void changeCatalog(Catalog newCatalog, SymptomDefinition symptomDefinition, String recommendationText) {
		// Does nothing when there is no target catalog or no effect to move.
		if(newCatalog == null || newCatalog.getSymptomCatalog() == null || 
				symptomEffect == null)
			return;
		
		// 1. Add the effect to the new catalog
		EList symptomEffects = newCatalog.getSymptomCatalog().getSymptomEffect();
		symptomEffects.add(symptomEffect);
		
		// 2. Contain the effect within the new definition in the new catalog
		for(Object oldDefinition : symptomEffect.getDefinition()) {
			((SymptomDefinition) oldDefinition).getEffect().remove(symptomEffect);
		}
		symptomEffect.getDefinition().clear();
		symptomEffect.getDefinition().add(symptomDefinition);
		symptomDefinition.getEffect().add(symptomEffect);
		
		// 3. Add the recommendation text, if any, to the new catalog
		if(recommendation != null) {
			recommendation = new Recommendation(this, (LocalizedMessage) null);
			recommendation.setRecommendationText(recommendationText);
		}
		
		// 4. Add the action directive, if any, to the new catalog
		if(getActionDirective() != null) {
			actionDirective.createKeys();
		}
	}
	
	public Definition getDefinition() {
		return definition;
	}

	/**
	 * Getter for the recommendation object that provides an easy way of accessing both
	 * the symptom recommendation, recommendation text, and recommendation key.
	 * 
	 * @return Recommendation object
	 */
	public Recommendation getRecommendation() {
		return recommendation;
	}

	public void setRecommendation(String recommendationText) {
		if(recommendation == null) {
			recommendation = new Recommendation(this, recommendationText);
		} else {
			recommendation.setRecommendationText(recommendationText);
		}
	}
	
	/**
	 * Built from the model action on first use and cached afterwards.
	 */
	public ActionDirective getActionDirective() {
		if(actionDirective == null && action != null) {
			actionDirective = new ActionDirective(this, action);
		}
		return actionDirective;
	}
	
	public String getActionDirectiveName() {
		
		// A name on the model action takes precedence over a directive created from text.
		if(action!= null) {
			return action.getDirective();
		} else if (actionDirective != null) {
			return actionDirective.getActionDirective();
		} else {
			return null;
		}
	}

	public SymptomEffect getSymptomEffect() {
		return symptomEffect;
	}
	
	public boolean isActionEffect() {
		if(action != null || actionDirective != null)
			return true;
		else
			return false;
	}
	
	/********************************************************************************************
	 *
	 * Helper methods
	 * 
	 ********************************************************************************************/
	
	/**
	 * Creates an SymptomEffect and performs necessary management associations.
	 * 
	 * @param definition 
	 * @return new SymptomEffect with no information
	 */
	public static SymptomEffect createSymptomEffect(Definition definition) {
		SymptomEffect symptomEffect = SymptomFactory.eINSTANCE.createSymptomEffect();
		// A fresh GUID is generated on every call, so each created effect has a distinct uuid.
		symptomEffect.setUuid(Guid.generate());
		
		// Add to definition - symptom definition must exist
		SymptomDefinition symptomDefinition = definition.getSymptomDefinition();
		if(symptomDefinition != null) {
			symptomEffect.getDefinition().add(symptomDefinition);
			symptomDefinition.getEffect().add(symptomEffect);
		}
		
		// Add to catalog
		SymptomCatalog symptomCatalog = definition.getSymptomCatalog();
		if(symptomCatalog != null) {
			symptomCatalog.getSymptomEffect().add(symptomEffect);
		}
		
		return symptomEffect;
	}
	
	/**
	 * This method determines if an effect is complete or not
	 * 
	 * @return true if the effect is "complete", otherwise false
	 */
	public boolean isComplete() {
		/* A symptom effect with an invalid action directive reference 
		 * 	is still considered complete; only the name is checked.
		 */
		
		// There is no symptom effect.
		if(symptomEffect == null)
			return false;
		
		String adName = getActionDirectiveName();
		
		// There is a valid action directive name.
		if(adName != null && adName.trim().length() > 0)
			return true;
		
		// A recommendation made only of whitespace does not count.
		if(recommendation != null) {
			// There is a valid recommendation.
			String recommendationText = recommendation.getRecommendationText();
			if(recommendationText != null && recommendationText.trim().length() > 0)
				return true;
		}
		
		return false;
	}
	
	public String getBundleName() {
		// Returns null when there is no directive or it has no metadata.
		ActionDirective ad = getActionDirective();
		if(ad != null && ad.getMetaData() != null)
			return ad.getMetaData().getMsgBundleName();
		else
			return null;
	}
	
}
