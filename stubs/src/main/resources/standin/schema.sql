-- Stand-in for the host platform's database: the tables and columns this project's SQL and entity calls use.
-- One in-memory H2 database (MODE=MSSQLServer) holds them; kd.bos.db.StandInDatabase runs this file on first use
-- and again on reset(). Plain statements, each ending with ';' at the end of a line; lines starting with '--'
-- are comments.
-- Conventions: ids bigint, text varchar, dates timestamp; flags that SQL compares with '1' are char(1).
-- A localized table <table>_l holds (fid, flocaleid, f<field>...); an entry table (fentryid, fid, ...).

create table t_bos_user (fid bigint primary key, fnumber varchar(100), fname varchar(100), fphone varchar(50),
  femail varchar(100), fuseropenid varchar(100), feid varchar(100));
create table t_bos_org (fid bigint primary key, fnumber varchar(100));
create table t_bos_org_structure (fid bigint primary key, forg bigint, fview bigint);
create table t_bos_formmeta (fid varchar(36) primary key, fnumber varchar(100), fbizappid varchar(36));
create table t_wf_cleandynamicconfig (fid bigint primary key, fstatus char(1));
create table t_wf_repairedata (fid bigint primary key, fobjid bigint, fnumber varchar(100), ftype varchar(20), fkey varchar(100));
create table t_wf_role (fid bigint primary key);
create table t_wf_roleentry (fentryid bigint primary key, fid bigint, fuser bigint, forg bigint, fincludadminsub boolean,
  fparam varchar(500));
create table t_wf_procdef (fid bigint primary key, forgunitid bigint, fenable varchar(20));
create table t_wf_model (fid bigint primary key, forgunitid bigint);
create table t_wf_confcenter (fid bigint primary key, ftype varchar(50), fkey varchar(200), fvalue varchar(2000),
  fdescription varchar(500));
create table t_wf_deadletterjob (fid bigint primary key, ferrortype varchar(50), ferrorcode varchar(200),
  fexceptionmessage varchar(4000));
create table t_wf_deploysql (fid bigint primary key, ftype varchar(50), ffilename varchar(200), ffilecontent varchar,
  fissuccess boolean, fexecutiontime timestamp, ferrorinfo varchar(4000));
create table t_wf_deploysqlentry (fentryid bigint primary key, fid bigint);
create table t_wf_processinfo (fid bigint primary key, fbizapp varchar(36), fentityid varchar(36));
create table t_wf_proctpl (fid bigint primary key, fbizapp varchar(36), fentity varchar(36));
create table t_wf_mbillsummarycfg (fid bigint primary key, fbizapp varchar(36), fbilltype varchar(36));
create table t_wf_billsubjectmodel (fid bigint primary key, fbizapp varchar(36), fentitynumber varchar(100));
create table t_wf_execution (fid bigint primary key, fprocdefid bigint, fprocinstid bigint, fparentid bigint,
  fsuperexec bigint, fisscope char(1), fisactive char(1), fentitynumber varchar(100), fbillno varchar(100),
  fbusinesskey varchar(100), fsuspensionstate varchar(10), factivityid varchar(255), fcurrenttaskid bigint,
  fpriorityshow varchar(20), fstartuserid bigint, fbilltype varchar(100), fprocesstype varchar(50), fcreatorid bigint,
  fcreatedate timestamp);
create table t_wf_execution_l (fid bigint, flocaleid varchar(10), fname varchar(255), fsubject varchar(2000),
  factivityname varchar(500), fpresentassignee varchar(2000), fentrabillname varchar(255));
create table t_wf_hiprocinst (fid bigint primary key, fprocdefid bigint, fprocessinstanceid bigint,
  fsuperprocessinstanceid bigint, fentitynumber varchar(100), fbillno varchar(100), fbusinesskey varchar(100),
  fdeletereason varchar(2000), fdurationinmillis bigint, frealdurationinmillis bigint, fendtime timestamp,
  fpriorityshow varchar(20), fstartuserid bigint, fbilltype varchar(100), fprocesstype varchar(50), fcreatorid bigint,
  fcreatedate timestamp, fendtype varchar(20));
create table t_wf_hiprocinst_l (fid bigint, flocaleid varchar(10), fname varchar(255), fsubject varchar(2000),
  factivityname varchar(500), fentrabillname varchar(255));
create table t_wf_nocode_hiprocinst (fid bigint primary key, fprocdefid bigint, fprocessinstanceid bigint,
  fsuperprocessinstanceid bigint, fentitynumber varchar(100), fbillno varchar(100), fbusinesskey varchar(100),
  fdeletereason varchar(2000), fdurationinmillis bigint, frealdurationinmillis bigint, fendtime timestamp,
  fpriorityshow varchar(20), fstartuserid bigint, fbilltype varchar(100), fprocesstype varchar(50), fcreatorid bigint,
  fcreatedate timestamp, fendtype varchar(20));
create table t_wf_nocode_hiprocinst_l (fid bigint, flocaleid varchar(10), fname varchar(255), fsubject varchar(2000),
  factivityname varchar(500), fentrabillname varchar(255));
create table t_wf_myinitiateprocess (fid bigint primary key, fentitynumber varchar(100), fbillno varchar(100),
  fbusinesskey varchar(100), factivityid varchar(255), fcurrenttaskid varchar(50), fsuspensionstate varchar(10),
  fpriorityshow varchar(20), fstartuserid bigint, fbilltype varchar(100), fprocessdefinitionid bigint,
  fprocessinstanceid bigint, fsuperprocessinstanceid bigint, fprocesstype varchar(50), fcreatorid bigint,
  fcreatedate timestamp, fendtype varchar(20), fproandversion varchar(100), fsource varchar(20), factive char(1),
  fdeletereason varchar(2000), fdurationinmillis bigint, frealdurationinmillis bigint, fendtime timestamp);
create table t_wf_myinitiateprocess_l (fid bigint, flocaleid varchar(10), fname varchar(255), fsubject varchar(2000),
  factivityname varchar(500), fpresentassignee varchar(2000), fentrabillname varchar(255));
create table t_wf_message (fid bigint primary key, fcreatedate timestamp, fchannels varchar(500), fcontenturl varchar(1000));
create table t_wf_message_l (fid bigint, flocaleid varchar(10), fcontent varchar);
create table t_wf_msg_himessage (fid bigint primary key, fcreatedate timestamp, fchannels varchar(500));
create table t_wf_msg_failmessage (fid bigint primary key, fcreatedate timestamp, fchannel varchar(50), fstate varchar(20),
  fserviceclass varchar(200));
create table t_wf_msg_receiver (fid bigint primary key, fmessageid bigint, fcreatedate timestamp, fcontenturl varchar(1000));
create table t_wf_msg_receiver_l (fid bigint, flocaleid varchar(10), fcontent_summary varchar(500));
create table t_wf_smsusingquantity (fid bigint primary key, fsmsnumber varchar(200), fpermitenddate timestamp);
create table t_sch_task (fid varchar(36) primary key, fjobid varchar(36), fprogress int, frunat varchar(100),
  fdispatchtime timestamp, fruntime timestamp, fendtime timestamp, fstatus varchar(20));
create table t_sch_errorjob (ftaskid varchar(36), fjobid varchar(36), fexecutetime timestamp, frunat varchar(100),
  ferrorreason varchar(4000));
create table t_wf_secuserrepeat (fuserid bigint primary key, fusername varchar(100));

create table t_msg_channel (fid bigint primary key, fnumber varchar(100), fcategory varchar(50), fmobileappconfig varchar(4000),
  fsmsapiurl varchar(500), fclientid varchar(200), fclientsecret varchar(200), fkdtest_extno varchar(100));
create table t_msg_channel_l (fid bigint, flocaleid varchar(10), fname varchar(255));

-- Bill links that BFTrackerServiceHelper answers from: the target bill was made from the source bill.
create table t_bf_link (fsrcentity varchar(100), fsrcbillid bigint, ftgtentity varchar(100), ftgtbillid bigint);

-- The engine's runtime, history, repository and job tables (entity in brackets; entities.properties maps
-- the columns named fprocinstid/fprocdefid to the fields processinstanceid/processdefinitionid).
alter table t_wf_execution add column if not exists fschemeid bigint;
alter table t_wf_execution add column if not exists fpresentassignee varchar(2000) default ' ';
alter table t_wf_procdef add column if not exists fkey varchar(100);
alter table t_wf_procdef add column if not exists fversion int;
alter table t_wf_procdef add column if not exists ftype varchar(50);
alter table t_wf_procdef add column if not exists fresourceid bigint;
alter table t_wf_procdef add column if not exists fentitynumber varchar(100);
alter table t_wf_procdef add column if not exists foperation varchar(100);
alter table t_wf_model add column if not exists ftype varchar(50);
alter table t_wf_model add column if not exists fbpmnxmlid bigint;
alter table t_wf_deadletterjob add column if not exists fbusinesskey varchar(100);
alter table t_wf_deadletterjob add column if not exists fjobhandlertype varchar(100);
-- [wf_resource] stored resources; a model's data is its JSON
create table t_wf_resource (fid bigint primary key, fname varchar(255), fdata varchar);
-- [wf_dynconfigscheme] dynamic configuration schemes of a definition, optionally with their own model resource
create table t_wf_dynconfigscheme (fid bigint primary key, fprocdefid bigint, fresourceid bigint);
-- [wf_task] running tasks
create table t_wf_task (fid bigint primary key, fprocinstid bigint, fprocdefid bigint, fexecutionid bigint,
  ftaskdefinitionkey varchar(255), fbusinesskey varchar(100), fentitynumber varchar(100), fcreatedate timestamp);
create table t_wf_task_l (fid bigint, flocaleid varchar(10), fname varchar(255), fsubject varchar(2000));
-- [wf_identitylink] participants of tasks
create table t_wf_identitylink (fid bigint primary key, ftaskid bigint, fprocinstid bigint, fuserid bigint,
  ftype varchar(50), ftrustname varchar(255));
create table t_wf_identitylink_l (fid bigint, flocaleid varchar(10), fusername varchar(255),
  fusernameformatter varchar(255));
-- [wf_hicomment] approval records; a blank business identify key is a single space
create table t_wf_hicomment (fid bigint primary key, fprocinstid bigint, fprocdefid bigint, ftaskid bigint,
  factivityid varchar(255), fbizidentifykey varchar(100) default ' ', fuserid bigint, fassignee varchar(255),
  fresultname varchar(255), fmessage varchar(4000), favatar varchar(500));
create table t_wf_hicomment_l (fid bigint, flocaleid varchar(10), fusernameformatter varchar(255));
-- [wf_hiactinst] activity runs, open while fendtime is null
create table t_wf_hiactinst (fid bigint primary key, fprocinstid bigint, fprocdefid bigint, fexecutionid bigint,
  factivityid varchar(255), factivitytype varchar(50), ftaskid bigint, fparenttaskid bigint, fstep int,
  fendtime timestamp);
create table t_wf_hiactinst_l (fid bigint, flocaleid varchar(10), factivityname varchar(500));
-- [wf_hitaskinst] historic tasks; an unfilled present assignee is a single space
create table t_wf_hitaskinst (fid bigint primary key, fprocinstid bigint, fprocdefid bigint, fexecutionid bigint,
  ftaskdefinitionkey varchar(255), fbusinesskey varchar(100), fentitynumber varchar(100),
  fpresentassignee varchar(2000) default ' ', fcreatedate timestamp, fendtime timestamp);
create table t_wf_hitaskinst_l (fid bigint, flocaleid varchar(10), fname varchar(255), fsubject varchar(2000),
  fpresentassignee varchar(2000));
-- [wf_taskhandlelog] task handling logs
create table t_wf_taskhandlelog (fid bigint primary key, ftaskid bigint);
create table t_wf_taskhandlelog_l (fid bigint, flocaleid varchar(10), fnote varchar(2000));
-- [wf_precomputorrecord] pre-computation records of process instances
create table t_wf_precomputorrecord (fid bigint primary key, fprocinstid bigint, fpcrdata varchar);
-- [wf_job] engine jobs, [evt_job] business event jobs, [wf_eventlogentry] event logs, [wf_failedjob] failed jobs
create table t_wf_jobrecord (fid bigint primary key, fbusinesskey varchar(100), fentitynumber varchar(100),
  foperation varchar(100), fjobhandlertype varchar(100), fjobhandlerconfiguration varchar(4000), fstate varchar(20),
  fcreatedate timestamp);
create table t_evt_job (fid bigint primary key, fbusinesskey varchar(100), fentitynumber varchar(100),
  foperation varchar(100), feventnumber varchar(200), fparams varchar(4000), fstate varchar(20),
  flockexpirationtime timestamp, fdbroute varchar(50), fcreatedate timestamp);
create table t_wf_evtlog (fid bigint primary key, fbusinesskey varchar(100), fjobtype varchar(100));
create table t_wf_failedjob (fid bigint primary key, fbusinesskey varchar(100), fjobtype varchar(100),
  fchanneltype varchar(50));
-- the schedule's jobs, task definitions and plans that the maintenance form's checkplans button restores (basedata)
create table t_sch_job (fid varchar(36) primary key, fjobtype varchar(20), ftaskclassname varchar(255),
  frunbyuserid bigint, fnumber varchar(100), ftaskdefineid varchar(36), fstatus varchar(10), frunbylang varchar(10));
create table t_sch_job_l (fpkid varchar(36) primary key, fid varchar(36), flocaleid varchar(10), fname varchar(255));
create table t_sch_taskdefine (fid varchar(36) primary key, fclassname varchar(255), fnumber varchar(100),
  fappid varchar(36));
create table t_sch_taskdefine_l (fpkid varchar(36) primary key, fid varchar(36), flocaleid varchar(10),
  fname varchar(255));
create table t_sch_schedule (fid varchar(36) primary key, fjobid varchar(36), fstarttime timestamp, fendtime timestamp,
  fplan varchar(100), fnumber varchar(100), fstatus varchar(10), fcyclenum int, frepeatmode varchar(10),
  fhost varchar(100), fbydayorweek varchar(10), fdesc varchar(255));
create table t_sch_schedule_l (fpkid varchar(36) primary key, fid varchar(36), flocaleid varchar(10),
  fname varchar(255));
-- business bills that the workflow plug-ins read and save: one with a reason field, one without
create table t_kdtest_leavebill (fid bigint primary key, freason varchar(255), fapplyway varchar(50));
create table t_kdtest_bill (fid bigint primary key, fapplyway varchar(50));
