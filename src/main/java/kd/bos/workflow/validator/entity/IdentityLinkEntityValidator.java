package kd.bos.workflow.validator.entity;

import kd.bos.workflow.validator.AbstractWorkflowValidator;

/**
 * Validator of the identity links (participants) of a testing plan's process.
 */
public class IdentityLinkEntityValidator extends AbstractWorkflowValidator {
}
