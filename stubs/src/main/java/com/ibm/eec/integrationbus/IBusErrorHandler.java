// Stand-in for the component integration bus's error message contract (not available from any registry).
package com.ibm.eec.integrationbus;

/**
 * Supplies the messages the bus reports for unsatisfied consumers; null means "no error".
 */
public interface IBusErrorHandler
{
	public String getInsufficientPrivilegeMessage(BusMemberAttribute attribute, IBusMemberProvider errorProvider, AttributeParticipant consumerParticipant);

	public String getMissingProviderMessage(BusMemberAttribute attribute, IBusMemberProvider errorProvider, AttributeParticipant consumerParticipant);

	public String getOutOfContextProviderMessage(BusMemberAttribute attribute, IBusMemberProvider outOfContextProvider, AttributeParticipant consumerParticipant);
}
