package kd.bos.workflow.validator.entity;

import kd.bos.workflow.validator.AbstractWorkflowValidator;

/**
 * Validator of the historic process instances of a testing plan's process.
 */
public class HistoricProcessInstanceEntityValidator extends AbstractWorkflowValidator {
}
