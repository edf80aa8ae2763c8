/*
 * Holds the list of workstation application clients. It supplies the base class with the id base
 * CLIENT, the child element name WorkstationApplication and a factory for
 * WorkstationApplicationModel, and it adds a validator for the whole list. That validator only
 * adjusts severity and returns true in every case.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientsModel;
import com.ibm.eec.fef.core.models.Validator;

    public class WorkstationApplicationsModel extends AbstractClientsModel {
        private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

        /**
         * Element Representation
         */
        public static final String WORKSTATION_APPLICATION = "WorkstationApplication"; //$NON-NLS-1$

        /**
         * Base id for the clients
         */
        public static final String CLIENT = "CLIENT"; //$NON-NLS-1$

        public WorkstationApplicationsModel() {
            super();

            setValidator(new Validator() {
                @Override
                public boolean validate(String value) {
                    // Severity 1 and a null message are set before delegating to the base
                    // validate.
                    setSeverity(1);
                    setErrorMessage(null);
                    return super.validate(value);
                }

                @Override
                protected boolean checkCustomValidation(String value_) {
                    // Resets severity to 0. It becomes -1 only when the BBP model wants clients in
                    // its current context and hasVisibleClients finds none there, e.g. clients
                    // wanted but none visible gives -1, and clients unwanted gives 0 whatever the
                    // count.
                    WorkstationApplicationsModel.this.clearValidationCache();
                    setSeverity(0);
                    /* does the project configuration want clients? */
                    if (getBbpModel().wantsClients(getBbpModel().getContext())) {
                        /* then we must have at least one client of some type */
                        if (!hasVisibleClients(getBbpModel().getContext())) {
                            setSeverity(-1);
                        }
                    }

                    return true;
                }
            });
        }

        @Override
        public String getBaseId() {
            return CLIENT;
        }

        @Override
        public String getChildElementId() {
            return WORKSTATION_APPLICATION;
        }

        @Override
        public AbstractClientModel createNewClientModel(BBPModel bbpModel) {
            return new WorkstationApplicationModel(getBbpModel());
        }
}
