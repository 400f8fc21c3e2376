package kd.bos.workflow.validator.entity;

import kd.bos.workflow.validator.AbstractWorkflowValidator;

/**
 * Validator of the variables of a testing plan's process.
 */
public class VariableEntityValidator extends AbstractWorkflowValidator {
}
