/*
 * Holds the teacher list, an index of it by id and the signed-in teacher in a single shared
 * instance. The signed-in teacher's id is stored under "teacher_id" in the teacher shared
 * preferences, so a new process can restore it. Observers on the instance are told when the
 * current teacher changes, when a teacher's selected flag changes, and when the teacher list has
 * loaded. LoadTeachersTask fills the list and index, then replaces a placeholder current teacher
 * with the loaded object; the other nested tasks each wrap one network call.
 */
package com.lanravio.teacherapp.business;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lanravio.common.network.teachers.GetTeacher;
import com.lanravio.common.network.teachers.GetTeachers;
import com.lanravio.common.pojo.Teacher;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.network.teachers.PatchTeacher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

public class TeacherBusiness extends Observable {

	/**
	 * Created on the first getInstance call; the nested tasks reach the shared state through it.
	 */
	private static TeacherBusiness instance;

	private SharedPreferences sharedPreferences;

	private List<Teacher> teachers;
	/**
	 * Rebuilt by LoadTeachersTask; until the first load it is null and getTeacherForId returns
	 * null.
	 */
	private Map<Long, Teacher> teachersById;
	private Teacher currentTeacher;

	/**
	 * Holds each LoadTeachersTask started by getCurrentTeacher until its onPostExecute removes it.
	 */
	private Set<AsyncTask> pendingTasks = new HashSet<>();

	protected TeacherBusiness() {
		sharedPreferences = TeacherApp.getApp().getTeacherSharedPreferences();
	}

	public static TeacherBusiness getInstance() {
		if (instance == null) {
			instance = new TeacherBusiness();
		}
		return instance;
	}


	/**
	 * A pin code is needed only when no teacher is in memory and no id is stored.
	 */
	public boolean isRequirePinCode() {
		if (currentTeacher != null) {
			return false;
		}
		if (sharedPreferences.contains("teacher_id")) {
			return false;
		}

		return true;
	}

	public List<Teacher> getTeachers() {
		return teachers;
	}

	public Teacher getTeacherForId(long teacherId) {
		if (teachersById != null) {
			return teachersById.get(teacherId);
		}
		return null;
	}

	/**
	 * With no list loaded yet, returns a placeholder that carries only the stored id and starts a
	 * load that later swaps in the full object. With a list loaded, returns the indexed teacher,
	 * or null if the id is not in it.
	 */
	public Teacher getCurrentTeacher() {
		if (currentTeacher == null && sharedPreferences.contains("teacher_id")) {
			// The -1 default is never used, because contains was checked first.
			long teacherId = sharedPreferences.getLong("teacher_id", -1);
			currentTeacher = new Teacher();
			if (teachers == null) {
				currentTeacher.setId(teacherId);
				// refresh
				LoadTeachersTask loadTeachersTask = new LoadTeachersTask();
				pendingTasks.add(loadTeachersTask);
				loadTeachersTask.execute();
			} else {
				currentTeacher = getTeacherForId(teacherId);
			}
		}
		return currentTeacher;
	}

	public void setCurrentTeacher(Teacher teacher) {
		// Compares references, so passing the same object again does nothing and sends no
		// notification. Null removes the stored id, so isRequirePinCode returns true again.
		if (currentTeacher != teacher) {
			currentTeacher = teacher;
			if (teacher != null) {
				sharedPreferences.edit().putLong("teacher_id", teacher.getId()).commit();
			} else {
				sharedPreferences.edit().remove("teacher_id").commit();
			}
			getInstance().setChanged();
			getInstance().notifyObservers(teacher);
		}
	}

	/**
	 * Changes only the in-memory flag; nothing is persisted.
	 */
	public void selectTeacher(Teacher teacher, boolean selected) {
		teacher.setSelected(selected);
		getInstance().setChanged();
		getInstance().notifyObservers(teacher);
	}

	/**
	 * Expects the list to be loaded, and does not notify observers.
	 */
	public void unselectAllTeachers() {
		for (Teacher teacher : teachers) {
			teacher.setSelected(false);
		}
	}

	public static class LoadTeachersTask extends NetworkAsyncTaskTeacher<List<Teacher>> {

		@Override
		protected List<Teacher> doNetworkTask() throws Exception {
			TeacherBusiness.getInstance().teachers = GetTeachers.getTeachers();

			// A fresh map replaces the old index; if two teachers share an id, the later one in
			// the list wins.
			TeacherBusiness.getInstance().teachersById = new HashMap<>();
			for (Teacher teacher : TeacherBusiness.getInstance().teachers) {
				TeacherBusiness.getInstance().teachersById.put(teacher.getId(), teacher);
			}

			return TeacherBusiness.getInstance().teachers;
		}

		@Override
		protected void onPostExecute(List<Teacher> result) {
			super.onPostExecute(result);

			TeacherBusiness.getInstance().setChanged();
			TeacherBusiness.getInstance().notifyObservers(result);

			// Looks the current teacher up again by id. Example: a placeholder with id 7 becomes
			// the loaded teacher 7; as a different object it is stored and announced again. If id
			// 7 is missing, the current teacher becomes null and the stored id is removed.
			if (TeacherBusiness.getInstance().currentTeacher != null) {

				TeacherBusiness.getInstance().setCurrentTeacher(TeacherBusiness.getInstance().getTeacherForId(TeacherBusiness.getInstance().currentTeacher.getId()));
			}

			TeacherBusiness.getInstance().pendingTasks.remove(this);
		}

	}

	/**
	 * The fetched teacher is returned to the task only; TeacherBusiness state is not updated.
	 */
	public static class LoadCurrentTeacherDetails extends NetworkAsyncTaskTeacher<Teacher> {

		protected String mLink;

		public LoadCurrentTeacherDetails(String link) {
			mLink = link;
		}

		@Override
		protected Teacher doNetworkTask() throws Exception {
			return GetTeacher.getTeacherByLink(mLink);
		}

	}

	public static class PatchTeacherGroupsTask extends NetworkAsyncTaskTeacher<Teacher> {

		long teacherId;
		long[] groupIds;

		public PatchTeacherGroupsTask(long teacherIdLocal, long[] groupIdsLocal) {
			teacherId = teacherIdLocal;
			groupIds = groupIdsLocal;
		}

		@Override
		protected Teacher doNetworkTask() throws Exception {
			// Returns the teacher that PatchTeacher.setGroups gives back; note its argument order,
			// with the groups first.
			return PatchTeacher.setGroups(groupIds, teacherId);
		}

	}

}
