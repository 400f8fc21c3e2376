// Stand-in for the host platform's JobForm: holds only what this project calls.
package kd.bos.schedule.form;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.schedule.executor.JobClient;

public class JobForm {
    // dispatches the job and opens the job's progress form on the view, under custom param "jobforminfo"
    public static void dispatch(JobFormInfo jobFormInfo, IFormView view) {
        JobClient.dispatch(jobFormInfo.getJobInfo());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("jobform");
        parameter.setCloseCallBack(jobFormInfo.getCloseCallBack());
        parameter.setCustomParam("jobforminfo", jobFormInfo);
        view.showForm(parameter);
    }
}
