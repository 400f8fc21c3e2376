package kd.bos.workflow.validator.entity;

import kd.bos.workflow.validator.AbstractWorkflowValidator;

/**
 * Validator of the historic activities of a testing plan's process.
 */
public class HistoricActivityEntityValidator extends AbstractWorkflowValidator {
}
