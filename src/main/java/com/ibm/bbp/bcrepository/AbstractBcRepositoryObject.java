package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/**
 * <p>
 * The AbstractBcRepositoryObject class is defined as the abstract base class for all Business Component Repository
 * entities that are persisted to the repository data store.
 * </p>
 */
abstract class AbstractBcRepositoryObject {

    public static final String COPYRIGHT
    = "Licensed Materials - Property of IBM "
    + "(C) COPYRIGHT 2008, 2009 All Rights Reserved. "
    + "US Government Users restricted Rights -  "
    + "Use, Duplication or Disclosure restricted by GSA ADP Schedule "
    + "Contract with IBM Corp.";

    // Modification status
    enum RepositoryObjectState { UNCHANGED, NEW, MODIFIED, DELETED };

    /** The object unique identifier In the repository, a numeric key assigned to each object created/persisted. **/
    int _repositoryKey;

    /** The object modification status for repository data operations. **/
    private RepositoryObjectState _objectState = RepositoryObjectState.UNCHANGED;

    protected AbstractBcRepositoryObject() {
        super();
    }

    protected AbstractBcRepositoryObject(final int pRepositoryKey) {
        super();
        _repositoryKey = pRepositoryKey;
    }

    /** Persistence and Versioning */

    /**
     * The getRepositoryResourceId method gets the unique identifier for this resource.
     *
     * @return The unique resource identifier, a String format of the data table primary key value.
     */
    public String getRepositoryResourceId() {
        return String.valueOf(_repositoryKey);
    }

    int getRepositoryKey() {
        return _repositoryKey;
    }

    /**
     * Sets the repository key.
     *
     * @param pRepositoryKey the repository key
     */
    protected void setRepositoryKey(final int pRepositoryKey) {
        _repositoryKey = pRepositoryKey;
    }

    /** Persistence and Versioning internal repository methods. */

    RepositoryObjectState getObjectState() {
        return _objectState;
    }

    /**
     * Sets the object state.
     * @param pObjectState the object state.
     */
    void setObjectState(final RepositoryObjectState pObjectState) {
        if (pObjectState == RepositoryObjectState.UNCHANGED) {
            _objectState = pObjectState;
            return;
        }

        /** Only change state based on current value. */
        switch(_objectState) {
            case MODIFIED:
                _objectState = pObjectState;
                break;

            case DELETED:
                switch (pObjectState) {
                    case NEW:
                        throw new IllegalArgumentException("Cannot change DELETED object to NEW");

                    case UNCHANGED:
                        _objectState = pObjectState;
                        break;

                    default:
                        break;
                }
                break;

            case NEW:
                switch (pObjectState) {
                    case DELETED:
                        throw new IllegalArgumentException("Cannot change NEW object to DELETED");

                    default:
                        break;
                }
                break;

            case UNCHANGED:
                _objectState = pObjectState;
                break;

            default:
                break;
        }
    }

    abstract void commitToRepository(BcRepositoryDataSource pDataSource) throws BBPException;

    protected static void print(final PrintStream pStream, final String pPrefix,
            final String pName, final Object[] pArray) {
        if (pArray == null) {
            pStream.println(pPrefix + pName + "=<null>");
        }
        else {
            pStream.println(pPrefix + pName + " <count = " + pArray.length + ">");
            for (int i = 0; i < pArray.length; i++) {
                pStream.println(pPrefix + "  [" + i + "]=<" + pArray[i] + ">");
            }
        }
    }

}
