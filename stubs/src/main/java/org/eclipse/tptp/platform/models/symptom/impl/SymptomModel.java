// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.util.ExtendedMetaData;

/**
 * Builds the five EMF packages of the symptom model (symptom, symptom.common, symptom.action,
 * symptom.recommendation, xpath.expression) with the extended metadata that maps them to XML,
 * and registers them. Objects are the typed classes of this package; each keeps its values in the
 * dynamic EMF slots of its class, so the EMF XML resource reads and writes them.
 *
 * Catalog XML (element names; uuid elements carry the ids that references use):
 * &lt;symptom:symptomCatalog&gt; uuid name version url comment* symptomDefinition* symptomEffect*
 * symptomRule* symptomEngine*; symptomDefinition: uuid name url description comment* effect*
 * rule*; symptomEffect: uuid definition* and any element (action:action, recommendation:recommendation);
 * symptomRule: uuid name description engine definition* and any element (expression:xpathExpression);
 * symptomEngine: uuid name description; comment: message author timestamp; description: message.
 */
public final class SymptomModel
{
	private static final String SYMPTOM_NS = "http://www.eclipse.org/tptp/platform/models/symptom"; //$NON-NLS-1$
	private static final String COMMON_NS = SYMPTOM_NS + "/common"; //$NON-NLS-1$
	private static final String ACTION_NS = SYMPTOM_NS + "/action"; //$NON-NLS-1$
	private static final String RECOMMENDATION_NS = SYMPTOM_NS + "/recommendation"; //$NON-NLS-1$
	private static final String EXPRESSION_NS = "http://www.eclipse.org/tptp/platform/models/xpath/expression"; //$NON-NLS-1$

	private static final EcoreFactory E = EcoreFactory.eINSTANCE;
	private static final EcorePackage EP = EcorePackage.eINSTANCE;

	public static final SymptomPackageImpl SYMPTOM = new SymptomPackageImpl();
	public static final CommonPackageImpl COMMON = new CommonPackageImpl();
	public static final ActionPackageImpl ACTION = new ActionPackageImpl();
	private static final RecommendationPackageImpl RECOMMENDATION = new RecommendationPackageImpl();
	private static final ExpressionPackageImpl EXPRESSION = new ExpressionPackageImpl();

	private static final EClass LOCALIZED_MESSAGE;
	private static final EClass COMMENT;
	private static final EClass ACTION_CLASS;
	private static final EClass SYMPTOM_CATALOG;
	private static final EClass SYMPTOM_DEFINITION;
	private static final EClass SYMPTOM_EFFECT;
	private static final EClass SYMPTOM_RULE;
	private static final EClass SYMPTOM_ENGINE;
	private static final EClass SYMPTOM_DOCUMENT_ROOT;
	private static final EReference DOCUMENT_ROOT__SYMPTOM_CATALOG;
	public static final EReference DOCUMENT_ROOT__ACTION;
	public static final EReference DOCUMENT_ROOT__RECOMMENDATION;
	public static final EAttribute DOCUMENT_ROOT__XPATH_EXPRESSION;

	static
	{
		init(SYMPTOM, "symptom", SYMPTOM_NS, new TypedFactory()); //$NON-NLS-1$
		init(COMMON, "common", COMMON_NS, new TypedFactory()); //$NON-NLS-1$
		init(ACTION, "action", ACTION_NS, new TypedFactory()); //$NON-NLS-1$
		init(RECOMMENDATION, "recommendation", RECOMMENDATION_NS, new TypedFactory()); //$NON-NLS-1$
		init(EXPRESSION, "expression", EXPRESSION_NS, new TypedFactory()); //$NON-NLS-1$

		LOCALIZED_MESSAGE = type(COMMON, "LocalizedMessage"); //$NON-NLS-1$
		element(LOCALIZED_MESSAGE, "message", EP.getEString()); //$NON-NLS-1$
		COMMENT = type(COMMON, "Comment"); //$NON-NLS-1$
		element(COMMENT, "message", EP.getEString()); //$NON-NLS-1$
		element(COMMENT, "author", EP.getEString()); //$NON-NLS-1$
		element(COMMENT, "timestamp", EP.getEString()); //$NON-NLS-1$

		ACTION_CLASS = type(ACTION, "Action"); //$NON-NLS-1$
		attribute(ACTION_CLASS, "directive"); //$NON-NLS-1$
		attribute(ACTION_CLASS, "language"); //$NON-NLS-1$

		SYMPTOM_CATALOG = type(SYMPTOM, "SymptomCatalog"); //$NON-NLS-1$
		SYMPTOM_DEFINITION = type(SYMPTOM, "SymptomDefinition"); //$NON-NLS-1$
		SYMPTOM_EFFECT = type(SYMPTOM, "SymptomEffect"); //$NON-NLS-1$
		SYMPTOM_RULE = type(SYMPTOM, "SymptomRule"); //$NON-NLS-1$
		SYMPTOM_ENGINE = type(SYMPTOM, "SymptomEngine"); //$NON-NLS-1$

		for (EClass c : new EClass[] { SYMPTOM_CATALOG, SYMPTOM_DEFINITION, SYMPTOM_EFFECT, SYMPTOM_RULE, SYMPTOM_ENGINE })
		{
			element(c, "uuid", EP.getEString()).setID(true); //$NON-NLS-1$
		}
		element(SYMPTOM_CATALOG, "name", EP.getEString()); //$NON-NLS-1$
		element(SYMPTOM_CATALOG, "version", EP.getEString()); //$NON-NLS-1$
		element(SYMPTOM_CATALOG, "url", EP.getEString()); //$NON-NLS-1$
		contained(SYMPTOM_CATALOG, "comment", COMMENT, true); //$NON-NLS-1$
		contained(SYMPTOM_CATALOG, "symptomDefinition", SYMPTOM_DEFINITION, true); //$NON-NLS-1$
		contained(SYMPTOM_CATALOG, "symptomEffect", SYMPTOM_EFFECT, true); //$NON-NLS-1$
		contained(SYMPTOM_CATALOG, "symptomRule", SYMPTOM_RULE, true); //$NON-NLS-1$
		contained(SYMPTOM_CATALOG, "symptomEngine", SYMPTOM_ENGINE, true); //$NON-NLS-1$

		element(SYMPTOM_DEFINITION, "name", EP.getEString()); //$NON-NLS-1$
		element(SYMPTOM_DEFINITION, "url", EP.getEString()); //$NON-NLS-1$
		contained(SYMPTOM_DEFINITION, "description", LOCALIZED_MESSAGE, false); //$NON-NLS-1$
		contained(SYMPTOM_DEFINITION, "comment", COMMENT, true); //$NON-NLS-1$
		referenced(SYMPTOM_DEFINITION, "effect", SYMPTOM_EFFECT, true); //$NON-NLS-1$
		referenced(SYMPTOM_DEFINITION, "rule", SYMPTOM_RULE, true); //$NON-NLS-1$

		element(SYMPTOM_EFFECT, "name", EP.getEString()); //$NON-NLS-1$
		contained(SYMPTOM_EFFECT, "description", LOCALIZED_MESSAGE, false); //$NON-NLS-1$
		referenced(SYMPTOM_EFFECT, "definition", SYMPTOM_DEFINITION, true); //$NON-NLS-1$
		any(SYMPTOM_EFFECT);

		element(SYMPTOM_RULE, "name", EP.getEString()); //$NON-NLS-1$
		contained(SYMPTOM_RULE, "description", LOCALIZED_MESSAGE, false); //$NON-NLS-1$
		referenced(SYMPTOM_RULE, "engine", SYMPTOM_ENGINE, false); //$NON-NLS-1$
		referenced(SYMPTOM_RULE, "definition", SYMPTOM_DEFINITION, true); //$NON-NLS-1$
		any(SYMPTOM_RULE);

		element(SYMPTOM_ENGINE, "name", EP.getEString()); //$NON-NLS-1$
		contained(SYMPTOM_ENGINE, "description", LOCALIZED_MESSAGE, false); //$NON-NLS-1$

		SYMPTOM_DOCUMENT_ROOT = documentRoot(SYMPTOM);
		DOCUMENT_ROOT__SYMPTOM_CATALOG = (EReference) global(SYMPTOM_DOCUMENT_ROOT, "symptomCatalog", SYMPTOM_CATALOG); //$NON-NLS-1$
		DOCUMENT_ROOT__ACTION = (EReference) global(documentRoot(ACTION), "action", ACTION_CLASS); //$NON-NLS-1$
		DOCUMENT_ROOT__RECOMMENDATION = (EReference) global(documentRoot(RECOMMENDATION), "recommendation", LOCALIZED_MESSAGE); //$NON-NLS-1$
		DOCUMENT_ROOT__XPATH_EXPRESSION = (EAttribute) global(documentRoot(EXPRESSION), "xpathExpression", EP.getEString()); //$NON-NLS-1$

		for (EPackage p : new EPackage[] { SYMPTOM, COMMON, ACTION, RECOMMENDATION, EXPRESSION })
		{
			EPackage.Registry.INSTANCE.put(p.getNsURI(), p);
		}
	}

	private SymptomModel()
	{
	}

	/** Touches the class so that the packages are built and registered. */
	public static void init()
	{
	}

	private static void init(EPackageImpl p, String name, String nsURI, EFactory factory)
	{
		p.setName(name);
		p.setNsPrefix(name);
		p.setNsURI(nsURI);
		p.setEFactoryInstance(factory);
	}

	private static EClass type(EPackage p, String name)
	{
		EClass c = E.createEClass();
		c.setName(name);
		p.getEClassifiers().add(c);
		ExtendedMetaData.INSTANCE.setName(c, name);
		ExtendedMetaData.INSTANCE.setContentKind(c, ExtendedMetaData.ELEMENT_ONLY_CONTENT);
		return c;
	}

	private static EAttribute element(EClass c, String name, EClassifier type)
	{
		EAttribute a = E.createEAttribute();
		a.setName(name);
		a.setEType(type);
		c.getEStructuralFeatures().add(a);
		ExtendedMetaData.INSTANCE.setFeatureKind(a, ExtendedMetaData.ELEMENT_FEATURE);
		ExtendedMetaData.INSTANCE.setName(a, name);
		return a;
	}

	private static void attribute(EClass c, String name)
	{
		EAttribute a = E.createEAttribute();
		a.setName(name);
		a.setEType(EP.getEString());
		c.getEStructuralFeatures().add(a);
		ExtendedMetaData.INSTANCE.setFeatureKind(a, ExtendedMetaData.ATTRIBUTE_FEATURE);
		ExtendedMetaData.INSTANCE.setName(a, name);
	}

	private static void contained(EClass c, String name, EClass type, boolean many)
	{
		EReference r = E.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setContainment(true);
		r.setUpperBound(many ? -1 : 1);
		c.getEStructuralFeatures().add(r);
		ExtendedMetaData.INSTANCE.setFeatureKind(r, ExtendedMetaData.ELEMENT_FEATURE);
		ExtendedMetaData.INSTANCE.setName(r, name);
	}

	private static void referenced(EClass c, String name, EClass type, boolean many)
	{
		EReference r = E.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setResolveProxies(false);
		r.setUpperBound(many ? -1 : 1);
		c.getEStructuralFeatures().add(r);
		ExtendedMetaData.INSTANCE.setFeatureKind(r, ExtendedMetaData.ELEMENT_FEATURE);
		ExtendedMetaData.INSTANCE.setName(r, name);
	}

	/** Any element of any namespace, kept in a feature map. */
	private static void any(EClass c)
	{
		EAttribute a = E.createEAttribute();
		a.setName("any"); //$NON-NLS-1$
		a.setEType(EP.getEFeatureMapEntry());
		a.setUpperBound(-1);
		c.getEStructuralFeatures().add(a);
		ExtendedMetaData.INSTANCE.setFeatureKind(a, ExtendedMetaData.ELEMENT_WILDCARD_FEATURE);
		ExtendedMetaData.INSTANCE.setName(a, ":" + c.getEStructuralFeatures().size()); //$NON-NLS-1$
		ExtendedMetaData.INSTANCE.setWildcards(a, java.util.Collections.singletonList("##any")); //$NON-NLS-1$
		ExtendedMetaData.INSTANCE.setProcessingKind(a, ExtendedMetaData.LAX_PROCESSING);
	}

	private static EClass documentRoot(EPackage p)
	{
		EClass root = E.createEClass();
		root.setName("DocumentRoot"); //$NON-NLS-1$
		p.getEClassifiers().add(root);
		ExtendedMetaData.INSTANCE.setName(root, ""); //$NON-NLS-1$
		ExtendedMetaData.INSTANCE.setContentKind(root, ExtendedMetaData.MIXED_CONTENT);
		EAttribute mixed = E.createEAttribute();
		mixed.setName("mixed"); //$NON-NLS-1$
		mixed.setEType(EP.getEFeatureMapEntry());
		mixed.setUpperBound(-1);
		root.getEStructuralFeatures().add(mixed);
		ExtendedMetaData.INSTANCE.setFeatureKind(mixed, ExtendedMetaData.ELEMENT_WILDCARD_FEATURE);
		ExtendedMetaData.INSTANCE.setName(mixed, ":mixed"); //$NON-NLS-1$
		for (String[] map : new String[][] { { "xMLNSPrefixMap", "xmlns:prefix" }, { "xSISchemaLocation", "xsi:schemaLocation" } }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		{
			EReference r = E.createEReference();
			r.setName(map[0]);
			r.setEType(EP.getEStringToStringMapEntry());
			r.setContainment(true);
			r.setTransient(true);
			r.setUpperBound(-1);
			root.getEStructuralFeatures().add(r);
			ExtendedMetaData.INSTANCE.setFeatureKind(r, ExtendedMetaData.ATTRIBUTE_FEATURE);
			ExtendedMetaData.INSTANCE.setName(r, map[1]);
		}
		return root;
	}

	private static EStructuralFeature global(EClass root, String name, EClassifier type)
	{
		EStructuralFeature f;
		if (type instanceof EClass)
		{
			EReference r = E.createEReference();
			r.setContainment(true);
			f = r;
		}
		else
		{
			f = E.createEAttribute();
		}
		f.setName(name);
		f.setEType(type);
		f.setUpperBound(1);
		f.setTransient(true);
		f.setVolatile(true);
		f.setDerived(true);
		root.getEStructuralFeatures().add(f);
		ExtendedMetaData.INSTANCE.setFeatureKind(f, ExtendedMetaData.ELEMENT_FEATURE);
		ExtendedMetaData.INSTANCE.setName(f, name);
		ExtendedMetaData.INSTANCE.setNamespace(f, root.getEPackage().getNsURI());
		return f;
	}

	/** Makes the typed object of each class (dynamic ones for classes without a type). */
	static class TypedFactory extends EFactoryImpl implements org.eclipse.tptp.platform.models.symptom.SymptomFactory, org.eclipse.tptp.platform.models.symptom.common.CommonFactory, org.eclipse.tptp.platform.models.symptom.action.ActionFactory
	{
		/**
		 * Any class this chain does not name gets a plain TypedObject here, where a generated EMF
		 * factory's create throws IllegalArgumentException for a class it does not know.
		 */
		public EObject create(EClass eClass)
		{
			TypedObject o;
			String name = eClass.getName();
			if (name.equals("SymptomCatalog")) o = new SymptomCatalogImpl(); //$NON-NLS-1$
			else if (name.equals("SymptomDefinition")) o = new SymptomDefinitionImpl(); //$NON-NLS-1$
			else if (name.equals("SymptomEffect")) o = new SymptomEffectImpl(); //$NON-NLS-1$
			else if (name.equals("SymptomRule")) o = new SymptomRuleImpl(); //$NON-NLS-1$
			else if (name.equals("SymptomEngine")) o = new SymptomEngineImpl(); //$NON-NLS-1$
			else if (name.equals("LocalizedMessage")) o = new LocalizedMessageImpl(); //$NON-NLS-1$
			else if (name.equals("Comment")) o = new CommentImpl(); //$NON-NLS-1$
			else if (name.equals("Action")) o = new ActionImpl(); //$NON-NLS-1$
			else if (name.equals("DocumentRoot") && eClass.getEPackage() == SYMPTOM) o = new DocumentRootImpl(); //$NON-NLS-1$
			else o = new TypedObject();
			o.eSetClass(eClass);
			return o;
		}

		public org.eclipse.tptp.platform.models.symptom.SymptomCatalog createSymptomCatalog() { return (SymptomCatalogImpl) SYMPTOM.getEFactoryInstance().create(SYMPTOM_CATALOG); }
		public org.eclipse.tptp.platform.models.symptom.SymptomDefinition createSymptomDefinition() { return (SymptomDefinitionImpl) SYMPTOM.getEFactoryInstance().create(SYMPTOM_DEFINITION); }
		public org.eclipse.tptp.platform.models.symptom.SymptomEffect createSymptomEffect() { return (SymptomEffectImpl) SYMPTOM.getEFactoryInstance().create(SYMPTOM_EFFECT); }
		public org.eclipse.tptp.platform.models.symptom.SymptomRule createSymptomRule() { return (SymptomRuleImpl) SYMPTOM.getEFactoryInstance().create(SYMPTOM_RULE); }
		public org.eclipse.tptp.platform.models.symptom.SymptomEngine createSymptomEngine() { return (SymptomEngineImpl) SYMPTOM.getEFactoryInstance().create(SYMPTOM_ENGINE); }
		public org.eclipse.tptp.platform.models.symptom.DocumentRoot createDocumentRoot() { return (DocumentRootImpl) SYMPTOM.getEFactoryInstance().create(SYMPTOM_DOCUMENT_ROOT); }
		public org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage createLocalizedMessage() { return (LocalizedMessageImpl) COMMON.getEFactoryInstance().create(LOCALIZED_MESSAGE); }
		public org.eclipse.tptp.platform.models.symptom.common.Comment createComment() { return (CommentImpl) COMMON.getEFactoryInstance().create(COMMENT); }
		public org.eclipse.tptp.platform.models.symptom.action.Action createAction() { return (ActionImpl) ACTION.getEFactoryInstance().create(ACTION_CLASS); }
	}
}
