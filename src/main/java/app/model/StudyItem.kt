/*
 * Maps one study record stored in Firebase Realtime Database, mixing mutable and fixed fields,
 * mostly nullable, with nested maps.
 */
package app.model

/**
 * Lets Firebase skip stored keys that have no matching property when reading.
 */
@com.google.firebase.database.IgnoreExtraProperties
data class StudyItem(
    var ativo:Boolean?=null,
    var certificado:Boolean?=null,
    var comentario:String?=null,
    var perguntaAluno:String?=null,
    val instrucao:String?=null,
    val conclusao:String?=null,
    var imagem:String?=null,
    val objetivo:String?=null,
    val aurgumentos:Map<String, Any>?=null,
    val argumentos:Map<String, Any>?=null,
    val pergunta:Map<String, String>?=null,
    val resposta:Map<String, String>?=null,
    val verisculos:Map<String, Any>?=null,
    var script:String?=null,
    var tipo:String?=null,
    var cap:String?=null,
    var livro:String?=null,
    var ver:String?=null,
    var alunokey:String?=null,
    var respostakey:String?=null,
    var aulakey:String?=null,
    var cor:Int=0) {

    /**
     * The printed label is GepModel rather than StudyItem.
     */
    override fun toString(): String =
        "GepModel(ativo=$ativo, certificado=$certificado, comentario=$comentario, perguntaAluno=$perguntaAluno, " +
            "instrucao=$instrucao, conclusao=$conclusao, imagem=$imagem, objetivo=$objetivo, " +
            "aurgumentos=$aurgumentos, argumentos=$argumentos, pergunta=$pergunta, resposta=$resposta, " +
            "verisculos=$verisculos, script=$script, tipo=$tipo, cap=$cap, livro=$livro, ver=$ver, " +
            "alunokey=$alunokey, respostakey=$respostakey, aulakey=$aulakey, cor=$cor)"
}
